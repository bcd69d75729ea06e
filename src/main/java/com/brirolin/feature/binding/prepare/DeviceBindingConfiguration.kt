/*
 * Builds a Wi-Fi binding configuration string for the signed-in user. create first reads the user
 * id from the auth token. require then POSTs to the pre-bind endpoint to get a binding token.
 * Finally, DeviceWiFiConfiguration.createWiFiConfig combines the Wi-Fi name, password, user id and
 * token into one string. Every outcome, including failures, reaches the caller through a Consumer
 * of Resp.
 */
package com.brirolin.feature.binding.prepare

import android.text.TextUtils

import androidx.core.util.Consumer

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.base.toolkit.TimeZoneKtUtil
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration

import kotlin.jvm.JvmStatic

object DeviceBindingConfiguration {
    @JvmStatic
    fun create(
        wifiName: String,
        wifiPassword: String,
        consumer: Consumer<Resp<String>>
    ) {
        // A missing auth token and an id of 0 are treated alike and fail with code -1 before any
        // request is sent.
        val id = Authentication.getToken()?.id ?: 0
        if (id == 0) {
            consumer.accept(Resp.error(-1, "token not configured"))
            return
        }
        // Only a successful reply with a non-empty token becomes a configuration; any other Resp
        // is forwarded to the caller unchanged.
        require(Consumer {
            if (it.success && !TextUtils.isEmpty(it.data)) {
                val result = DeviceWiFiConfiguration.createWiFiConfig(
                    wifiName,
                    wifiPassword,
                    id.toString(),
                    it.data ?: ""
                )
                consumer.accept(Resp.success(result))
            } else {
                consumer.accept(it)
            }
        })
    }

    private fun require(consumer: Consumer<Resp<String>>) {
        val timezone = TimeZoneKtUtil.forceUTC()
        Http.build()
            .path("/v2/device/pre-bind")
            .param("tz", timezone)
            .post {
                if (it.isSuccess) {
                    val resp = it.parse(PreBindingResp::class.java)
                    val token = resp?.token
                    // A failed parse and a reply without a token field both map to code -1.
                    if (resp == null || token == null) {
                        consumer.accept(Resp.error(-1, "token response empty"))
                    } else {
                        consumer.accept(Resp.success(token))
                    }
                } else {
                    // A missing server code falls back to -1 and a missing message to an empty
                    // string.
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }

    /**
     * Gson model of the pre-bind reply; only token is read, and expires_in is kept as a string.
     */
    @NotProguard
    data class PreBindingResp(
        // 方法: POST /v2/device/pre-bind
        @SerializedName("token")
        var token: String? = "",

        @SerializedName("expires_in")
        var expiresInSeconds: String? = ""
    )
}
