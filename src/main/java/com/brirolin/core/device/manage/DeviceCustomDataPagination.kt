/*
 * Gson-mapped page of custom data entries, with JSON items read into list, plus the total count.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceCustomDataPagination(
    @SerializedName("items")
    var list: List<DeviceCustomData?>? = null

    , @SerializedName("total")
    var total: Int? = 0
)
