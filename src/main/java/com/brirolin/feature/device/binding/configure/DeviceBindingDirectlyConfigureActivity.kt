/*
 * Binds a device directly by uuid and retries until it succeeds, hits one specific error, or the
 * base countdown ends. configure reads the uuid from the intent and calls binding, which sends a
 * DeviceBinding request. Any error other than ERROR_CODE_DEVICE_BOUND reposts binding after 5
 * seconds on queryHandler. lastErrorCode carries the latest error into onConfigureTimeout, which
 * chooses the result code.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import android.os.Handler

import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.valid
import com.brirolin.module.add.bind.DeviceBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.BindDeviceBean

@Destination(
    url = "router://brirolin-ai/binding/network/configure/directly",
    description = "设备添加|直接绑定"
)
class DeviceBindingDirectlyConfigureActivity : DeviceBindingNetworkConfigureActivity() {

    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingDirectlyConfigureActivity_"
        private const val QUERY_DURATION = 5000L

        /**
         * This error code stops retries at once and changes the result to 3.
         */
        private const val ERROR_CODE_DEVICE_BOUND = 51934
    }

    var deviceUuid: String = ""

    private var queryHandler: Handler = mainHandler()
    /**
     * Starts at 2, so a timeout with no error reported yet gives result 2.
     */
    private var lastErrorCode = 2

    override fun configure() {
        deviceUuid = intent.getStringExtra("param_device_uuid") ?: ""
        TGLog.i(TAG, "[configure] ")
        binding()
    }

    private fun binding() {
        DeviceBinding.create().request(deviceUuid, object : DeviceBinding.Callback {
            override fun onSuccess(ret: BindDeviceBean?) {
                // Any pending retry is dropped even when the guards below return early.
                queryHandler.clear()
                if (!valid()) {
                    return
                }

                if (isTimeout()) {
                    return
                }
                ui {
                    cancelCountdown()
                    val intent = Intent().apply {
                        putExtra("param_device_uuid", deviceUuid)
                        putExtra("param_device_id", (ret?.id ?: 0L).toString())
                        putExtra("param_device_binding_result", 1)
                    }
                    finishOk(intent)
                }
            }

            override fun onError(code: Int, msg: String?) {
                if (!valid()) {
                    return
                }
                lastErrorCode = code
                // For code 51934 the flow ends at once: retries and the countdown are stopped, and
                // onConfigureTimeout reads lastErrorCode to finish with 3.
                if (ERROR_CODE_DEVICE_BOUND == code) {
                    queryHandler.clear()
                    // 返回设备绑定失败的结果
                    cancelCountdown()
                    onConfigureTimeout()
                } else {
                    if (!isTimeout()) {
                        // Clearing before posting keeps at most one retry pending after each
                        // error.
                        queryHandler.clear()
                        queryHandler.postDelayed({ binding() }, QUERY_DURATION)
                    }
                }
            }
        })
    }

    override fun onConfigureTimeout() {
        // For example, a last error of 51934 gives 3, while any other code, or no error at all,
        // gives 2.
        val deviceBindingResult = if (ERROR_CODE_DEVICE_BOUND == lastErrorCode) {
            3
        } else {
            2
        }
        val intent = Intent().apply {
            putExtra("param_device_binding_result", deviceBindingResult)
        }
        finishOk(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops retries once the activity is destroyed.
        queryHandler.clear()
    }
}
