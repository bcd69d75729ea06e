/*
 * Gson model holding a list of Order records and a total count.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class Orders(
    @SerializedName("items")
    var items: List<Order>? = null,
    @SerializedName("total")
    var total: Int? = null
)
