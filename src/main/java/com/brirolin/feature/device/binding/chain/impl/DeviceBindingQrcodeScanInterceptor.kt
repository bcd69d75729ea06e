/*
 * Opens the QR code scan screen with the shared params. On RESULT_OK it merges the returned extras
 * and proceeds; any other result terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * QR code scan interceptor
 */
class DeviceBindingQrcodeScanInterceptor : DeviceBindingInterceptor {
	override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        Router.from(chain.context())
            .to(RouterPath.DEVICE_BINDING_QRCODE_SCAN)
            .param(chain.params())
            .result { ret ->
				if (ret.resultCode == Activity.RESULT_OK) {
                    // In the scan chain this is the only step, so proceed finds index 1 >= size 1
                    // and just returns.
                    ret.data?.extras?.also(chain.params()::putAll)
					chain.proceed(chain.params())
				} else {
					chain.terminate(chain.params())
				}
			}
            .launch()
	}


}
