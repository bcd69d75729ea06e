package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle

/**
 * One step of a device binding chain. A step ends by calling proceed (the next step runs) or
 * terminate (no later step runs) on its chain.
 */
interface DeviceBindingInterceptor {

	fun intercept(chain: Chain)

	interface Chain {
		fun context(): Context

		fun params(): Bundle

		fun proceed(params: Bundle)

		fun terminate(params: Bundle)
	}
}
