package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 * Remote push configure 远程推送配置。
 *
 * @property enable 是否开启消息推送
 * @property interval 消息推送时间间隔
 * @property undisturbed 免打扰时间段。
 * @property switcher 消息类型开关列表。
 */
data class RemotePushConfigure(
    @SerializedName("global_status")
    var enable: Boolean? = false,
    @SerializedName("interval")
    var interval: Int? = 0,
    @SerializedName("undisturbed")
    var undisturbed: PushUndisturbed? = null,
    @SerializedName("item")
    var switcher: List<PushSwitch>? = null
)
