package com.brirolin.feature.device.binding.chain.impl

/**
 * Urls of the binding screens the interceptors open by name.
 */
object RouterPath {
	const val DEVICE_BINDING_PREPARE = "router://brirolin-ai/binding/prepare"
	const val DEVICE_BINDING_DIRECTLY_CONFIGURE = "router://brirolin-ai/binding/network/configure/directly"
	const val DEVICE_BINDING_QRCODE_DISPLAY = "router://brirolin-ai/binding/qrcode/display"
	// The QR distribution screen is the wizard's scan screen.
	const val DEVICE_BINDING_QRCODE_SCAN = "router://brirolin-ai/binding/qrcode/distribution"
}
