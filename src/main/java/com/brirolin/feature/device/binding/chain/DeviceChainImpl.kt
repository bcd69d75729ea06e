/*
 * Walks an interceptor list by creating a new chain object for each step, each holding the next
 * index. The interceptors reach the next step by calling proceed on the chain they were given. The
 * context and params Bundle are passed along unchanged, so every step reads and writes the same
 * Bundle.
 */
package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle

import com.tg.appcommon.android.TGLog

/**
 * Each instance is fixed at one index and is never advanced in place.
 */
class DeviceChainImpl (
	private val context: Context,
	private val params: Bundle,
	private val interceptors: List<DeviceBindingInterceptor>,
	private val index: Int = 0                                  // default value start with 0
) : DeviceBindingInterceptor.Chain {

	private companion object {
		const val TAG = "DeviceBindingInterceptorChain_"
	}

	override fun context(): Context {
		return context
	}

	override fun params(): Bundle {
		return params
	}

	/**
	 * For example, with 3 interceptors the call at index 3 only logs and returns. The params
	 * argument, not the stored field, is passed to the next chain.
	 */
	override fun proceed(params: Bundle) {
		TGLog.i(TAG, "[proceed] ")
		if ( index >= interceptors.size) {
			TGLog.i(TAG, "[proceed] out of array range")
			return
		}

		// create next interceptorChain
		val next = DeviceChainImpl(context, params, interceptors, index + 1)
		// fetch the interceptor of current index
		val interceptor = interceptors[index]
		// proceed interceptor
		interceptor.intercept(next)
		TGLog.i(TAG, "[proceed] interceptor= $interceptor")
	}

	/**
	 * Only logs; nothing else is notified and no later interceptor runs.
	 */
	override fun terminate(params: Bundle) {
		TGLog.i(TAG, "[terminate] $params")
	}

}
