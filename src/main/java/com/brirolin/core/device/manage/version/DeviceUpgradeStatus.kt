/*
 * Holds one device's upgrade state, parsed by queryStatus from the backend map keyed by device id.
 * Numbers default to -1 and text to empty.
 */
package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceUpgradeStatus(
    @SerializedName("status")
    var status: Int? = -1,

    @SerializedName("description")
    var description: String? = "",

    @SerializedName("version")
    var currentVersion: String? = "",

    @SerializedName("upgrade_time")
    var upgradeTime: Int? = -1
)
