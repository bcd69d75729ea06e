/*
 * Opens the AP search screen with the shared params. On RESULT_OK it copies the returned extras
 * into the params Bundle before proceeding, so later steps see what the search produced; any other
 * result terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.tg.appcommon.android.TGLog

/**
 * AP device search interceptor
 */
class DeviceBindingApSearchInterceptor : DeviceBindingInterceptor {
	companion object {
		private const val TAG = "_DeviceBinding__DeviceBindingApSearchInterceptor_"

		private const val RESULT_UUID = "device_uuid"
	}

	override fun intercept(chain: DeviceBindingInterceptor.Chain) {
		TGLog.i(TAG, "[intercept] ap search")

		// launch AP search
		Router.from(chain.context())
			.to("router://brirolin-ai/binding/search/ap")
			.param(chain.params())
			.result {
				if (it.resultCode == Activity.RESULT_OK) {
                    // Returned keys overwrite existing keys of the same name in params.
                    it.data?.extras?.also(chain.params()::putAll)
					chain.proceed(chain.params())
				} else {
					chain.terminate(chain.params())
				}
			}
			.launch()
	}
}
