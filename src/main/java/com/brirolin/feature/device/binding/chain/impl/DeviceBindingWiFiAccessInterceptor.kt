/*
 * Opens the Wi-Fi join screen for the searched device and, from its result code, proceeds or
 * terminates the chain. Unlike the steps that forward the whole params bundle, this one passes the
 * screen only an SSID value.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.tg.appcommon.android.TGLog

class DeviceBindingWiFiAccessInterceptor : DeviceBindingInterceptor {
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        TGLog.i(TAG, "[intercept] join wifi")
        Router.from(context = chain.context())
            .to("router://brirolin-ai/binding/wifi/join")
            .param(PARAM_SSID, chain.params().getString("param_searched_device_identity") ?: "")
            .result {
                when (it.resultCode) {
                    Activity.RESULT_OK -> {
                        TGLog.i(TAG, "[onActivityResult] Join WIFI OK")
                        // The params go on unchanged, since nothing the join screen returns is
                        // merged into them.
                        chain.proceed(chain.params())
                    }
                    else -> {
                        TGLog.i(TAG, "[onActivityResult] Join WIFI FAILED")
                        chain.terminate(chain.params())
                    }
                }
            }
            .launch()
    }

    companion object {
        private const val TAG = "_DeviceBinding__" + "DeviceBindingApSearchInterceptor_"
        private const val PARAM_SSID = "ssid"
    }
}
