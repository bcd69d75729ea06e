/*
 * Gson model mapping the JSON key iccid to a nullable string.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceIccId(
    @SerializedName("iccid")
    var iccId: String? = ""
)
