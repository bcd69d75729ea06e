/*
 * Describes one share entry from queryShareInfo, with Gson mapping snake_case keys onto its
 * nullable properties.
 */
package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

data class ShareInfo(
    @SerializedName("share_id")
    var shareId: Int? = 0,
    @SerializedName("share_time")
    var shareTime: String? = "",
    @SerializedName("share_type")
    var shareType: Int? = 0,
    @SerializedName("nickname")
    var nickName: String? = "",
    @SerializedName("user_id")
    var userId: Int? = 0
) {
    /**
     * Named values for shareType, the same field removeShared sends as share_type.
     */
    companion object {
        const val TYPE_PRE_SHARE = 0
        const val TYPE_SHARED = 1
        const val TYPE_REQUEST_SHARE = 2
    }
}
