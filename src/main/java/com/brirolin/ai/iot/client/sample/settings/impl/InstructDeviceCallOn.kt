/*
 * Answers the device's call through DeviceCallInstruction and watches the extended data the device
 * sends. instruct installs a listener before sending the answer request and installs a new one
 * after a successful answer. The listener logs all payloads and decodes a status only from command
 * type 2 bodies of at least 8 bytes. On status 6 it shows the hang-up message on the UI thread.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.DeviceCallInstruction
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class InstructDeviceCallOn(
    activity: Activity,
    deviceFacade: DeviceFacade,
) : AbsInstructStandard(
    activity = activity,
    deviceFacade = deviceFacade,
) {
    companion object {
        private const val TAG: String = "InstructCallVideoOn"
    }

    override fun name(): String {
        return "呼叫接听"
    }

    override fun instruct() {
        // The listener is in place before the request is sent, so data that arrives before the
        // answer result is already handled.
        receiveIOCtrlData()
        DeviceCallInstruction(deviceFacade)
            .answered { ret ->
                if (ret.success) {
                    dismissLoading()
                    showSuccess("呼叫成功")

                    receiveIOCtrlData()
                } else {
                    showError(ret.code, ret.message)
                }
            }

    }

    private fun receiveIOCtrlData() {
        deviceFacade.setOnCustomExtendedDataCallback(object : OnCustomExtendedDataCallback {
            override fun onFrameExtendedData(header: ByteArray?, body: ByteArray?) {
                TGLog.i(TAG, "[onFrameExtendedData] header.size = ${header?.size ?: 0}, body.size = ${body?.size ?: 0}")
            }

            override fun onCommandExtendedData(type: Int, body: ByteArray?) {
                TGLog.i(TAG, "[onCommandExtendedData] type = $type, body.size = ${body?.size ?: 0}")

                if (type == 2) {
                    val statusBuf = body
                    // A null body or one shorter than 8 bytes is logged and dropped before
                    // decoding.
                    if (statusBuf == null || statusBuf.size < 8) {
                        TGLog.i(TAG, "[onCommandExtendedData] unexpected type or body size type = $type, body.size = ${body?.size ?: 0}")
                        return
                    }
                    // Reads the status from offset 0 with Packet's little-endian reader; a body
                    // starting 06 00 00 00 yields 6.
                    val status = Packet.byteArrayToInt_Little(statusBuf, 0)
                    TGLog.i(TAG, "[onCommandExtendedData] status = $status")

                    if (status == 6) {
                        // Runs showSuccess on the UI thread, since the callback thread is not
                        // fixed by this code.
                        TGThreadPool.executeOnUiThread {
                            showSuccess("设备已挂断")
                        }
                    }
                } else {
                    TGLog.i(TAG, "[onCommandExtendedData] unexpected type or body size type = $type, body.size = ${body?.size ?: 0}")
                }
            }
        })
    }
}
