/*
 * Opens the wired search screen, passing on the chain's parameters.
 */
package com.brirolin.feature.device.binding.chain.impl

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * Wired (LAN) device search interceptor
 */
class DeviceBindingWiredSearchInterceptor : DeviceBindingInterceptor {
    /**
     * Nothing here calls proceed or terminate; the chain is handed only to the result callback
     * built around it.
     */
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        Router.from(chain.context())
            .to("router://brirolin-ai/binding/search/wired")
            .param(chain.params())
            .result(DeviceBindingWiredSearchResultCallback(chain))
            .launch()
    }
}
