/*
 * Per-category push toggle: Gson reads tag, name and a boolean status, and a missing status leaves
 * false.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class PushSwitch(
    @SerializedName("tag")
    var categoryLabel: String? = "",
    @SerializedName("name")
    var categoryName: String? = "",
    @SerializedName("status")
    var enable: Boolean? = false,
)
