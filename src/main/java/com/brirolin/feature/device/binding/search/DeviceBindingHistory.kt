/*
 * Holds one binding history entry as Gson maps it from the JSON keys `name`, `device_type` and
 * `uuid`. Any field may be null.
 */
package com.brirolin.feature.device.binding.search

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
internal data class DeviceBindingHistory(
    @SerializedName("name") var name: String? = "",
    @SerializedName("device_type") var deviceType: String? = "",
    @SerializedName("uuid") var uuid: String? = ""
)
