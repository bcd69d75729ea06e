/*
 * Gson model of local push settings: a global on/off switch, a push interval, an undisturbed
 * setting and the tags that should be pushed.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class LocalPushConfigure(
    @SerializedName("global_status")
    var enable: Boolean? = false,

    @SerializedName("interval")
    var interval: Int? = 0, // 推送间隔

    @SerializedName("undisturbed")
    var undisturbed: PushUndisturbed? = null,

    @SerializedName("tag")
    var tagWhichNeedToPush: List<String>? = null,
)
