/*
 * Gson model of a paged message response: a total count and the items list.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class MessageByPagination(
    @SerializedName("total")
    var total: Int? = 0,

    @SerializedName("items")
    var messages: List<Message>? = null
)
