/*
 * Gson model of traffic limit settings, both kept as nullable strings from JSON.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class TrafficAbility(

    @SerializedName("traffic_limit")
    var trafficLimit: String?,

    @SerializedName("limit_mode")
    var limitMode: String?
)
