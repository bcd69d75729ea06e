/*
 * Wraps the code string Gson parses from a createCode response.
 */
package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

data class ShareCodeResp(
        @SerializedName("code")
        var code: String? = ""
)
