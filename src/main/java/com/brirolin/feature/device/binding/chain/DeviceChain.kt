/*
 * Chooses an ordered list of binding interceptors from the "param_bind_type" string in the params
 * bundle and starts it through DeviceChainImpl at index 0. Each builder returns a new list with
 * new interceptor instances, so separate launches never share steps. The order of adds is the
 * order the steps run, and the shown interceptors reach the next step only when their screen
 * returns RESULT_OK.
 */
package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle

import com.brirolin.feature.device.binding.chain.impl.DeviceBindingApConfigureInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingApSearchInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingDirectlyConfigureInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingPermissionInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingPrepareInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingQrcodeDisplayInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingQrcodeScanInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingResultInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingReverseQrcodeConfigureInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingUnsupportedInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingWiFiAccessInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingWiFiSelectInterceptor
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingWiredSearchInterceptor

/**
 * Device binding chains
 */
object DeviceChain {

	/**
	 * launch device binding chains
	 *
	 * @param context instance of Context
	 * @param params device binding parameters
	 */
	fun launch(context: Context, params: Bundle) {
		// A missing key becomes the empty string, which matches no branch and falls to
		// notSupport(). The same Bundle is given both as the chain's params and as the proceed
		// argument.
		when (params.getString("param_bind_type") ?: "") {
			"way_scan_qrcode"      -> scan()
			"way_reverse_qrcode"   -> reverseQrcode()
			"way_ap"               -> ap()
			"way_wired"            -> wired()
			"way_direct"           -> direct()

			else -> notSupport()

		}.let { interceptors ->
			DeviceChainImpl(context, params, interceptors).proceed(params)
		}

	}

	/**
	 * Single-step chain used for any unrecognised bind type.
	 */
	private fun notSupport(): List<DeviceBindingInterceptor> {
		return mutableListOf<DeviceBindingInterceptor>().apply {
			add(DeviceBindingUnsupportedInterceptor())
		}
	}

    /**
     * The scan step is the only element, so its proceed call ends the chain at once.
     */
    private fun scan(): List<DeviceBindingInterceptor> {
        return mutableListOf<DeviceBindingInterceptor>().apply {
            add(DeviceBindingQrcodeScanInterceptor())
        }
    }


	/**
	 * Prepare, then configure, then result, with no search or permission step.
	 */
	private fun direct(): List<DeviceBindingInterceptor> {
		return mutableListOf<DeviceBindingInterceptor>().apply {
			add(DeviceBindingPrepareInterceptor())
			add(DeviceBindingDirectlyConfigureInterceptor())
			add(DeviceBindingResultInterceptor())
		}
	}

	/**
	 * Same as direct() with wired search inserted, so configure runs only after search has
	 * finished.
	 */
	private fun wired(): List<DeviceBindingInterceptor> {
		return mutableListOf<DeviceBindingInterceptor>().apply {
			add(DeviceBindingPrepareInterceptor())
			add(DeviceBindingWiredSearchInterceptor())
			add(DeviceBindingDirectlyConfigureInterceptor())
			add(DeviceBindingResultInterceptor())
		}
	}

	/**
	 * The permission check comes before AP search and Wi-Fi selection, so a denied permission ends
	 * the flow before any search screen opens.
	 */
	private fun ap(): List<DeviceBindingInterceptor> {
		return mutableListOf<DeviceBindingInterceptor>().apply {
			add(DeviceBindingPrepareInterceptor())
			add(DeviceBindingPermissionInterceptor())
			add(DeviceBindingApSearchInterceptor())
			add(DeviceBindingWiFiSelectInterceptor())
			add(DeviceBindingWiFiAccessInterceptor())
			add(DeviceBindingApConfigureInterceptor())
			add(DeviceBindingResultInterceptor())
		}
	}

	/**
	 * No device search here: Wi-Fi selection comes before the QR code display, and the reverse
	 * configure step follows it.
	 */
	private fun reverseQrcode(): List<DeviceBindingInterceptor> {
		return mutableListOf<DeviceBindingInterceptor>().apply {
			add(DeviceBindingPrepareInterceptor())
			add(DeviceBindingPermissionInterceptor())
			add(DeviceBindingWiFiSelectInterceptor())
			add(DeviceBindingQrcodeDisplayInterceptor())
			add(DeviceBindingReverseQrcodeConfigureInterceptor())
			add(DeviceBindingResultInterceptor())
		}
	}
}
