/*
 * Gson-mapped custom data entry: a data string with its time, defaulting to empty and zero.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceCustomData(
    @SerializedName("data")
    var data: String? = ""

    , @SerializedName("time")
    var time: Long? = 0L
)
