/*
 * Gson-mapped page of Device results, read from the "total" and "list" JSON fields; either field
 * may be null.
 */
package com.brirolin.module.camera.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.data.structure.Device

@NotProguard
data class CoreDevicePaginationResp (
    @SerializedName("total")
    var total: Int? = 0,
    @SerializedName("list")
    var devices: List<Device>? = emptyList()
)
