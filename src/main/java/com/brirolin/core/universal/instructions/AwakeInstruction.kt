/*
 * Puts the device's Camera into or out of setup mode to keep it awake or release it. The result
 * goes to a Ret callback synchronously on the calling thread.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.Camera

class AwakeInstruction(private val deviceFacade: DeviceFacade) {

    fun keepAwake(consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // If cameraDoNotUseMe is null, the safe call skips the command, yet success is still
            // reported.
            val camera: Camera? = deviceFacade.cameraDoNotUseMe
            camera?.setEnterSetupCMD()
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * Mirrors keepAwake, using the same connection check and null handling.
     */
    fun leaveAwake(consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            val camera: Camera? = deviceFacade.cameraDoNotUseMe
            camera?.setLeaveSetupCMD()
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }
}
