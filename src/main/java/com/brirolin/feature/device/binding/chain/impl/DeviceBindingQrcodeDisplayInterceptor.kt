/*
 * Opens the QR code display screen with the shared params. On RESULT_OK it merges the returned
 * extras and proceeds; any other result terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * QR code display interceptor
 */
class DeviceBindingQrcodeDisplayInterceptor : DeviceBindingInterceptor {
	override fun intercept(chain: DeviceBindingInterceptor.Chain) {
		// launch display QR code
		Router.from(chain.context())
			.to(RouterPath.DEVICE_BINDING_QRCODE_DISPLAY)
			.param(chain.params())
			.result { ret ->
				if (ret.resultCode == Activity.RESULT_OK) {
                    // Extras merged here are what the reverse configure step that follows in the
                    // chain receives.
                    ret.data?.extras?.also(chain.params()::putAll)
					chain.proceed(chain.params())
				} else {
					chain.terminate(chain.params())
				}
			}
			.launch()
	}
}
