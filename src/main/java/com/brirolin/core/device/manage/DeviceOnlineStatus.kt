/*
 * Gson model of a device's online state: a flag, three Long values from up_at, down_at and
 * live_time, and a nested dormant status.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceOnlineStatus(
    @SerializedName("is_online")
    var isOnline: Boolean? = false,
    @SerializedName("up_at")
    var onlineAt: Long? = 0,
    @SerializedName("down_at")
    var offlineAt: Long? = 0,
    @SerializedName("live_time")
    var liveTime: Long? = 0,
    @SerializedName("dormant_status")
    var dormantStatus: DeviceDormantStatus? = null
)
