/*
 * Keeps a DeviceInstruct reference but declares no members that use it.
 */
package com.brirolin.core.universal.instructions

import com.brirolin.core.device.facade.DeviceInstruct

class VolumnInstruction(private val instruct: DeviceInstruct) {


}
