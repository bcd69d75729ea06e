/*
 * Gson model for a service list; JSON "items" arrives as services.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class Services(

    @SerializedName("items")
    var services: List<Service>? = null,

    @SerializedName("total")
    var total: Int? = null
)
