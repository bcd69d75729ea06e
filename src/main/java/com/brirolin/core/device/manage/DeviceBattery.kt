/*
 * Gson-mapped battery state of a device: charge level plus nullable low-charge and charging flags.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceBattery(
    @SerializedName("qoe")
    var qoe: Int? = 0

    , @SerializedName("is_qoe_low")
    var low: Boolean?

    , @SerializedName("is_charging")
    var charging: Boolean?
)
