/*
 * Gson model that maps the JSON "items" array to a nullable ShareInfo list.
 */
package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

data class ShareUserResp(
    @SerializedName("items")
    var list: List<ShareInfo>? = null
)
