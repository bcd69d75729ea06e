/*
 * Pairs a channel with the ringtone file name to set for it.
 */
package com.brirolin.core.message.distribution

data class MessagePushSound(
    /**
     * 要修改的channel
     */
    val channel: String = "",
    /**
     * 音频文件名称
     */
    val ringtone: String = ""
)
