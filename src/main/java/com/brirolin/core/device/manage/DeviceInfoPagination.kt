/*
 * Gson model pairing a device list from items with the number under total.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceInfoPagination(
    @SerializedName("items")
    var list: List<DeviceInfoBasic>? = null,
    @SerializedName("total")
    var total: Int? = 0
)
