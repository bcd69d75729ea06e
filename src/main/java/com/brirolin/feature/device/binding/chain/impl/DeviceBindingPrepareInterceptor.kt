/*
 * Opens the prepare screen with the shared params and proceeds on RESULT_OK, otherwise it
 * terminates. It adds no result extras to params.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * Device binding prepare interceptor
 */
class DeviceBindingPrepareInterceptor : DeviceBindingInterceptor {
	override fun intercept(chain: DeviceBindingInterceptor.Chain) {
		// launch prepare
		Router.from(chain.context())
			.to(RouterPath.DEVICE_BINDING_PREPARE)
			.param(chain.params())
			.result { ret ->
				if (ret.resultCode == Activity.RESULT_OK) {
					// The params are passed on unchanged.
					chain.proceed(chain.params())
				} else {
					chain.terminate(chain.params())
				}
			}
			.launch()
	}
}
