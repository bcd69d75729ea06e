/*
 * Opens the Wi-Fi selection screen with the chain params. On RESULT_OK its returned extras are
 * merged into the params before the chain proceeds; any other result code terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

internal class DeviceBindingWiFiSelectInterceptor : DeviceBindingInterceptor {
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        Router.from(context = chain.context())
            .to("router://brirolin-ai/binding/wifi/select")
            .param(chain.params())
            .result {
                if (it.resultCode == Activity.RESULT_OK) {
                    // Merging before proceed lets later steps read what the screen returned from
                    // the params; if there are no extras, the chain proceeds with the params as
                    // they were.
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
        private const val TAG = "_DeviceBinding__" + "DeviceBindingApSearchInterceptor_"
    }
}
