/*
 * Wraps the JSON items array as categories, which stays null when items is absent.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class MessageCategoryByResp(
    @SerializedName("items")
    var categories: List<MessageCategory>? = null
)
