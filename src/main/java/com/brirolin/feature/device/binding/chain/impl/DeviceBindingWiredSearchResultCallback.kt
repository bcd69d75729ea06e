/*
 * Handles a search screen's result, used wherever an (ActivityResult) -> Unit is expected and
 * bound to one chain. On RESULT_OK it copies the returned extras into the chain params, sets
 * param_device_uuid from them, and proceeds; otherwise it terminates.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

internal class DeviceBindingWiredSearchResultCallback(
    private val chain: DeviceBindingInterceptor.Chain
) : (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            ret.data?.extras?.let { extra ->
                chain.params().putAll(extra)
                // The searched device identity doubles as the device uuid
                chain.params().putString(
                    "param_device_uuid",
                    extra.getString("param_searched_device_identity") ?: ""
                )
            }
            // Proceed runs even when no extras came back, and param_device_uuid is then left as it
            // was.
            chain.proceed(chain.params())
        } else {
            chain.terminate(chain.params())
        }
    }
}
