/*
 * Sends an instruction to the attached Camera through sendIOCtrl, but only while connected() finds
 * a camera that reports isConnected; otherwise it just logs. The camera field must be set before
 * anything is sent, and a null payload goes out as an empty byte array.
 */
package com.brirolin.core.device.facade

import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog

internal class InternalDeviceInstruct(deviceFacade: DeviceFacade) : DeviceInstruct(deviceFacade) {

    companion object {
        const val TAG = "Internal_DeviceInstruction_"
    }

    var camera: Camera? = null

    override fun sendInternal(instruction: Instruction) {
        if (connected()) {
            TGLog.i(TAG, "[sendInternal] ID = 0x" + instruction.id.toString(16))
            val data = instruction.data ?: ByteArray(0)
            camera?.sendIOCtrl(instruction.id, data)
        } else {
            TGLog.i(TAG, "[sendInternal] not connected !")
        }
    }

    override fun connected(): Boolean {
        return camera != null && camera!!.isConnected
    }
}
