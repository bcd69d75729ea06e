/*
 * Holds a DeviceFacade and a log tag but has no methods, so it sends no commands.
 */
package com.brirolin.core.universal.instructions

import com.brirolin.core.device.facade.DeviceFacade

class NetworkInstruction(private val deviceFacade: DeviceFacade) {

    companion object {
        private const val TAG = "AttributesInstruction_"
    }

}
