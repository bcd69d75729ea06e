/*
 * Holds the fields Gson reads from a queryCode response, mapping snake_case JSON keys onto Kotlin
 * property names.
 */
package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

data class ShareCode(
        @SerializedName("created_at")
        var createdAt: Long? = 0,
        @SerializedName("expired_at")
        var expiresAt: Long? = 0,
        @SerializedName("device")
        var deviceName: List<String>? = null,
        @SerializedName("nickname")
        var ownerNickName: String? = "",
        @SerializedName("user_id")
        var ownerUserId: Int? = 0
)
