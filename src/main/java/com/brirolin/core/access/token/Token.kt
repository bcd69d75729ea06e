package com.brirolin.core.access.token

import com.google.gson.annotations.SerializedName

/**
 * The user an access token belongs to, as the server reports it when the token is checked.
 */
data class Token(
    @SerializedName("user_id") var id: Int? = 0,
)
