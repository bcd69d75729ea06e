/*
 * Opens the AP configure screen with the shared params. On RESULT_OK it merges any returned extras
 * into those params and proceeds; on any other result it terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.background
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.tg.appcommon.android.TGLog

/**
 * AP device binding configure interceptor
 */
class DeviceBindingApConfigureInterceptor : DeviceBindingInterceptor {
	companion object {
		private const val TAG = "_DeviceBinding__DeviceBindingApNetworkConfigureInterceptor"
	}

	override fun intercept(chain: DeviceBindingInterceptor.Chain) {

        // Only the log line runs on the background helper; the routing below is not wrapped in it.
        background {
			TGLog.i(TAG, "[intercept] ap configure")
		}
		// launch AP configure
		Router.from(chain.context())
			.to("router://brirolin-ai/binding/network/configure/ap")
			.param(chain.params())
			.result {
				if (it.resultCode == Activity.RESULT_OK) {
                    // Writes into the same Bundle that later steps read. A result with no data or
                    // extras leaves params unchanged.
                    it.data?.extras?.also(chain.params()::putAll)
					chain.proceed(chain.params())
				} else {
					chain.terminate(chain.params())
				}
			}
			.launch()
	}
}
