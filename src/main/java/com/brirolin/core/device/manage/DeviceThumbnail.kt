/*
 * Holds a device thumbnail read by Gson: the image path as url and its event time as updateAt.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceThumbnail(
    @SerializedName("image_path") var url: String? = "",
    @SerializedName("event_time") var updateAt: Long? = 0L
)
