/*
 * Gson model mapping the user_id and nickname JSON keys to nullable fields.
 */
package com.brirolin.core.builtin.account

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("user_id") var id: Int? = 0,
    @SerializedName("nickname") var nickName: String? = ""
) {
}
