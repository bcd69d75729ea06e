/*
 * Starts a video call to the device and watches for the call to end. instruct first registers
 * three listeners on the device facade through receiveIOCtrlData, then sends the call request;
 * success or failure opens the matching dialog. A connect status of DISCONNECTED_BY_DEVICE closes
 * the activity. A call state of 3 sends a hangup and reports it. An extended command of type 2
 * with status 6 shows a success dialog. Listener work that touches the UI is posted to the UI
 * thread.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.ui
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.manage.DeviceCallStateReport
import com.brirolin.core.universal.instructions.CallDeviceInstruction
import com.brirolin.core.universal.instructions.DeviceCallInstruction
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class InstructCallVideoOn(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {

    companion object {
        private const val TAG = "InstructCallVideoOn"
    }

    /**
     * Runs on every connect status change. Only DISCONNECTED_BY_DEVICE acts: it shows a tip and
     * finishes the hosting activity. SUCCESS and all other values are only logged.
     */
    private val connectStatusObserver = Consumer<ConnectStatus> {
        TGLog.i(TAG, "[connect-status] ${it.status}")
        ui {
            when (it.status) {
                Status.SUCCESS -> {
                }
                Status.DISCONNECTED_BY_DEVICE -> {
                    TGLog.i(TAG, "[设备侧主动断开了连接，将在3秒后自动关闭页面]")
                    Tips.show("设备侧主动断开了连接，将在3秒后自动关闭页面")
                    TGThreadPool.executeOnUiThread {
                        activity.finish()
                    }
                }
                else -> {
                    // NO-op
                }
            }
        }
    }

    override fun name(): String {
        return "呼叫-视频通话呼叫"
    }

    override fun instruct() {
        // The listeners are registered before the call request is sent, so state changes that
        // arrive while the request is in flight are still received.
        receiveIOCtrlData()

        CallDeviceInstruction(deviceFacade).call(CallDeviceInstruction.CallFlavor.VIDEO_CALL, "呼叫") {
            if (it.success) {
                dismissLoading();
                showSuccess("呼叫成功")
                // Registers the same listeners again once the call has succeeded.
                receiveIOCtrlData()
            } else {
                showError(it.code, it.message)
            }
        }
    }
    /**
     * 挂断通话
     */
    private fun hangupCmd() {
        // Uses DeviceCallInstruction, unlike the other entries, and only logs the outcome; no
        // dialog is shown.
        DeviceCallInstruction(this.deviceFacade).hangup {
            TGLog.i(TAG, "[hangupCmd] ${it.success} ${it.message}")
            if (it.success) {
                TGLog.i(TAG, "挂断通话")
            } else {
                TGLog.i(TAG, "挂断失败：${it.message}")
            }
        }
        // The hangup report is sent right away, stamped with the current time in milliseconds,
        // without waiting for the hangup result above.
        DeviceCallStateReport.report(
            deviceFacade.deviceId,
            "hangup",
            System.currentTimeMillis()
        ) {
            TGLog.i(TAG, "[DeviceCallStateReport] ${it.success} ${it.message}")
        }
    }

    /**
     * 接收呼叫期间的数据，如：呼叫挂断
     */
    private fun receiveIOCtrlData() {
        deviceFacade.observeConnectStatus(connectStatusObserver);

        deviceFacade.setOnDeviceUpdateCallState { callState ->
            val state = callState.toInt()
            TGLog.i(TAG, "[onDeviceUpdateCallState] state = $state")
            if (state == 3) {
                // 设备侧主动挂断
                hangupCmd()
                TGLog.i(TAG, "设备已挂断 [setOnDeviceUpdateCallState] status = 3")
                TGThreadPool.executeOnUiThread {
                    Tips.show("设备已挂断，[setOnDeviceUpdateCallState] status = 3")
                }
            }
        }

        deviceFacade.setOnCustomExtendedDataCallback(object :
            OnCustomExtendedDataCallback {
            // Frame extended data is only logged by size, and a null array counts as size 0.
            override fun onFrameExtendedData(header: ByteArray?, body: ByteArray?) {
                TGLog.i(
                    TAG,
                    "[onFrameExtendedData] header.size = ${header?.size ?: 0}, body.size = ${body?.size ?: 0}"
                )
            }

            override fun onCommandExtendedData(type: Int, body: ByteArray?) {
                TGLog.i(
                    TAG,
                    "[onCommandExtendedData] type = $type, body.size = ${body?.size ?: 0}"
                )
                // Only type 2 bodies with at least eight bytes are parsed, so the int read at
                // offset 0 is always in bounds. Any other type, or a shorter or null body, falls
                // through to the logging branch.
                if (type == 2 && body != null && body.size >= 8) {
                    val status: Int = Packet.byteArrayToInt_Little(body, 0)
                    TGLog.i(TAG, "[onCommandExtendedData] status = $status")
                    // onCommandExtendedData] type = 2, body.size = 8 status = 6 表示对端已挂断
                    if (status == 6) {
                        // showSuccess builds a dialog, so the call is posted to the UI thread
                        // instead of running on the callback's own thread.
                        TGThreadPool.executeOnUiThread {
                            showSuccess("设备已挂断")
                        }
                    }
                } else {
                    TGLog.i(
                        TAG,
                        "[onCommandExtendedData] unexpected type or body size type = $type, body.size = ${body?.size ?: 0}"
                    )
                }
            }
        });
    }
}
