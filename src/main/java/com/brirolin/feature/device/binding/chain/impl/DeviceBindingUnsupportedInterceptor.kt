/*
 * Shows the unsupported-device result screen with the chain params, then terminates the chain when
 * that screen returns, whatever its result code.
 */
package com.brirolin.feature.device.binding.chain.impl

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

internal class DeviceBindingUnsupportedInterceptor : DeviceBindingInterceptor {
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        val resultUrl = "router://brirolin-ai/binding/result/unsupported"
        Router.from(context = chain.context())
            .to(resultUrl)
            .param(chain.params())
            .result {
                // This step never calls proceed, so the chain always ends here.
                chain.terminate(chain.params())
            }
            .launch()
    }

    companion object {
        private const val TAG = "_DeviceBinding__" + "DeviceBindingUnsupportedInterceptor_"
    }
}
