/*
 * Gson-mapped dormant status of a device: alive flag, last heartbeat payload and time, sleep login
 * time and last offline time, each nullable with a false, empty or zero default.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceDormantStatus(
    @SerializedName("is_alive")
    var isAlive: Boolean? = false

    , @SerializedName("last_heartbeat_data")
    var lastHeartbeatData: String? = ""

    , @SerializedName("last_heartbeat_time")
    var lastHeartbeatTime: Long? = 0L

    , @SerializedName("sleep_login_time")
    var sleepLoginTime: Long? = 0L

    , @SerializedName("last_offline_time")
    var lastOfflineTime: Long? = 0L
)
