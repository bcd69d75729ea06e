package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * plans
 * @constructor
 * @property plans plan items
 * @property total total plans quantity
 */
data class Plans(
    @SerializedName("items")
    var plans: MutableList<Plan>? = null,
    @SerializedName("total")
    var total: Int? = 0,
)
