/*
 * Gson model for a message's tag: keys icon, name and tag fill the category fields, and extra
 * keeps any nested JSON object as an untyped tree.
 */
package com.brirolin.core.cloud.message

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class Event(
    @SerializedName("icon")
    var categoryIcon: String? = "",

    @SerializedName("msg")
    var msg: String? = "",

    @SerializedName("name")
    var categoryName: String? = "",

    @SerializedName("tag")
    var categoryLabel: String? = "",

    @SerializedName("extra")
    var extra: JsonObject? = null
)
