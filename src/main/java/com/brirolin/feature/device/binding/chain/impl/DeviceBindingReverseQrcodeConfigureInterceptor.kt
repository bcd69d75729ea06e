/*
 * Opens the reverse QR code network configuration screen with the chain params. On RESULT_OK, any
 * extras the screen returns are merged into the params and the chain proceeds; any other result
 * code terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

class DeviceBindingReverseQrcodeConfigureInterceptor : DeviceBindingInterceptor {
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        Router.from(context = chain.context())
            .to("router://brirolin-ai/binding/network/configure/reverse-qrcode")
            .param(chain.params())
            .result {
                if (it.resultCode == Activity.RESULT_OK) {
                    // Returned extras overwrite params with the same key before proceed passes
                    // them on; with no intent or no extras, the params go on unchanged.
                    it.data?.extras?.let { extra ->
                        chain.params().putAll(extra)
                    }
                    chain.proceed(chain.params())
                } else {
                    chain.terminate(chain.params())
                }
            }
            .launch()
    }

    companion object {
        private const val TAG = "_DeviceBinding__" + "DeviceBindingApNetworkConfigureInterceptor"
    }
}
