/*
 * Registers a push id and channel with the backend and keeps the last outcome in public fields.
 * requireBinding posts the id, the channel's string value and the sound list. It then reports
 * success, or the server's code and message, through the consumer, using -1 and an empty message
 * when either is missing.
 */
package com.brirolin.core.message.distribution

import androidx.core.util.Consumer

import com.alibaba.fastjson.JSON
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TGLog

import java.util.HashMap

object MessagePush {

    var bindingSuccess = false
    var bindingError = ""
    var bindingId = ""
    var bindingChannel = ""

    @Deprecated("use new requireBinding")
    @JvmStatic
    fun requireBinding(id: String, channel: PushChannel, consumer: Consumer<Ret>) {
        // Keeps the older signature working by sending an empty sound list.
        requireBinding(id, channel, emptyList(), consumer)
    }

    @JvmStatic
    fun requireBinding(id: String, channel: PushChannel, sounds: List<MessagePushSound>, consumer: Consumer<Ret>) {
        TGLog.i("MessagePush_", "[requireBinding] id = $id")
        TGLog.i("MessagePush_", "[requireBinding] channel = $channel")
        // The JSON text is only logged; the request carries the list itself under the sound key.
        val soundsStr = JSON.toJSONString(sounds)
        TGLog.i("MessagePush_", "[requireBinding] sounds = $soundsStr")
        val params = HashMap<String, Any?>().also {
            it["sound"] = sounds
        }
        Http.build().path("/v2/push/id")
            .param("id", id)
            .param("channel", channel.value)
            .params(params)
            .post {
                if (it.isSuccess) {
                    // The consumer runs before the fields below change, so reading them inside
                    // accept still shows the previous binding.
                    consumer.accept(Ret.success())
                    bindingSuccess = true
                    bindingError = ""
                    bindingChannel = channel.value
                    bindingId = id
                } else {
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    bindingSuccess = false
                    bindingError = "${it.code ?: -1} ${it.message ?: ""}"
                    bindingChannel = ""
                    bindingId = ""
                }
            }
    }

    /**
     * Each value is the string the backend receives; FCM is sent as google.
     */
    enum class PushChannel(val value: String) {
        /*
        阿里云通道
         */
        ALI("aliyun"),

        /*
        小米通道
         */
        XIAOMI("xiaomi"),

        /*
        Oppo 通道
         */
        OPPO("oppo"),

        /*
        Vivo 通道
         */
        VIVO("vivo"),

        /*
        华为通道
         */
        HUAWEI("huawei"),

        /*
        Google FCM 通道
         */
        FCM("google"),

        /*
        Honor
         */
        HONOR("honor")
    }
}
