/*
 * Holds one node in a tree of device binding types, read from and written to JSON by the
 * serialized names. launch sends a node that has children to the type-distribution screen so its
 * children can be listed, and sends a leaf to DeviceChain with its bind type.
 */
package com.brirolin.feature.device.binding.type

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.feature.device.binding.chain.DeviceChain
import java.io.Serializable

@NotProguard
data class BindingDeviceGroup(
    @SerializedName("name") var name: String? = "",
    @SerializedName("desc") var desc: String? = "",
    @SerializedName("type") var bindType: String? = "",
    @SerializedName("icon") var icon: String? = "",
    @SerializedName("extra") var extra: BindingDeviceSupport? = null,
    @SerializedName("child") var child: List<BindingDeviceGroup>? = listOf()
) : Serializable {
    private fun asJson(): String {
        return Gson().toJson(this)
    }

    @JvmOverloads
    fun launch(context: Context, extraParams: Bundle? = null) {
        // A null child list counts as size 0, so a node with child = null is treated as a leaf.
        if ((child?.size ?: 0) > 0) {
            // Routes to the screen that reads "param_device_group" back into this class.
            Router.from(context)
                .to("router://brirolin-ai/binding/type")
                .param("param_device_group", asJson())
                .launch()
        } else {
            // A null bindType launches nothing, but an empty string still reaches DeviceChain.
            bindType?.run {
                DeviceChain.launch(context, Bundle().apply {
                    // Caller extras are copied in first, so the two keys written after them
                    // replace any caller keys with the same names.
                    extraParams?.let { this.putAll(it) }
                    putString("param_device_group", asJson())
                    // this@run is the bindType string, not the Bundle.
                    putString("param_bind_type", this@run)
                })
            }
        }
    }
}
