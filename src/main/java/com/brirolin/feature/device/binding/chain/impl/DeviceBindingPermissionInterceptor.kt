/*
 * Ensures fine location permission before the steps that follow it. If the permission is already
 * granted, it proceeds at once without opening a screen. Otherwise it opens the permission screen
 * and proceeds on RESULT_OK or terminates on any other result.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.tg.appcommon.android.TGLog

/**
 * Location permission interceptor for device binding
 */
class DeviceBindingPermissionInterceptor : DeviceBindingInterceptor {
	companion object {
		private const val TAG = "_DeviceBinding__DeviceBindingPermissionInterceptor_"
	}

	override fun intercept(chain: DeviceBindingInterceptor.Chain) {
		TGLog.i(TAG, "[intercept] permission start")

		// check permission
		if (ContextCompat.checkSelfPermission(chain.context(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// proceed directly
			chain.proceed(chain.params())
			// Without this return, the permission screen would also open and the chain could
			// advance twice.
			return
		}

		// launch permission
		Router.from(chain.context())
			.to("router://brirolin-ai/binding/permission")
			.param(chain.params())
			.result {
				if (it.resultCode == Activity.RESULT_OK) {
					// Unlike the other routed steps, this one copies no result extras into params.
					chain.proceed(chain.params())
					TGLog.i(TAG, "[onActivityResult] permission RESULT_OK")
				} else {
					TGLog.i(TAG, "[onActivityResult] permission RESULT_CANCEL")
					chain.terminate(chain.params())
				}
			}
			.launch()
	}
}
