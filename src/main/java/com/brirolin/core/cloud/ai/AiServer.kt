/*
 * Holds the schedule reply: AI server hosts, their total, an access token and its expiry, each
 * nullable when absent.
 */
package com.brirolin.core.cloud.ai

import com.google.gson.annotations.SerializedName

data class AiServer constructor(
    @SerializedName(value = "items")
    val hosts: List<String>? = null,
    @SerializedName(value = "total")
    val total: Int? = null,
    @SerializedName(value = "access_token")
    val token: String? = null,
    @SerializedName(value = "expires_in")
    val expiresIn: Long? = null
)
