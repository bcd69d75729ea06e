/*
 * Picks a result screen from the binding result code in the chain params, opens it with those
 * params, and acts on the result code the screen returns. An OK return starts DeviceChain again
 * with the same params, except when the code is 1. Any other return ends the current chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.brirolin.feature.device.binding.chain.DeviceChain
import com.tg.appcommon.android.TGLog

class DeviceBindingResultInterceptor : DeviceBindingInterceptor {
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        // A missing key reads as 2, which the when below sends to the fail screen; only codes 1
        // and 3 get their own screens.
        val result = chain.params().getInt("param_device_binding_result", 2)
        val resultUrl = when (result) {
            1 -> "router://brirolin-ai/binding/name/configure"
            3 -> "router://brirolin-ai/binding/result/bound-by-other"
            else -> "router://brirolin-ai/binding/result/fail"
        }
        val uuid = chain.params().getString("param_device_uuid")
        TGLog.i(TAG, "[intercept] bindingResult = $result")
        Router.from(context = chain.context())
            .to(resultUrl)
            .param(chain.params())
            .result {
                TGLog.i(TAG, "[intercept] on-result ret = $it")

                // Case by case: code 1 with OK calls neither proceed nor terminate here; codes 3,
                // 2 or any other value with OK relaunch DeviceChain; a non-OK return terminates
                // for every code.
                if (it.resultCode == Activity.RESULT_OK) {
                    // Binding succeeded: nothing further to launch from here
                    if (result != 1) {
                        DeviceChain.launch(context = chain.context(), params = chain.params())
                    }
                } else {
                    chain.terminate(chain.params())
                }
            }
            .launch()
    }

    companion object {
        private const val TAG = "_DeviceBinding__" + "DeviceBindingResultInterceptor_"
    }
}
