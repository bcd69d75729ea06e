/*
 * Opens the direct configure screen with the shared params. On RESULT_OK it merges the returned
 * extras and proceeds; any other result code terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * Direct device binding configure interceptor
 */
class DeviceBindingDirectlyConfigureInterceptor : DeviceBindingInterceptor {
	override fun intercept(chain: DeviceBindingInterceptor.Chain) {
		// launch directly configuration
		Router.from(chain.context())
			.to(RouterPath.DEVICE_BINDING_DIRECTLY_CONFIGURE)
			.param(chain.params())
			.result { ret ->
				if (ret.resultCode == Activity.RESULT_OK) {
                    // A null data or extras value skips the merge but still proceeds.
                    ret.data?.extras?.also(chain.params()::putAll)
					chain.proceed(chain.params())
				} else {
					chain.terminate(chain.params())
				}
			}
			.launch()
	}
}
