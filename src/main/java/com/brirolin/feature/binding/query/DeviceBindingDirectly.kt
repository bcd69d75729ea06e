/*
 * Binds a device to the account by POSTing to /v2/device/bind/<deviceId>, with no pre-bind token
 * step. requireEx also sends the binding method and whether the device must be online and active.
 * require sends only the name and a UTC-forced timezone. Both report a Ret through a Consumer:
 * success with no payload, or the server code and message.
 */
package com.brirolin.feature.binding.query

import android.text.TextUtils

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.TimeZoneKtUtil
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object DeviceBindingDirectly {
    @JvmOverloads
    @JvmStatic
    fun requireEx(
        deviceId: String,
        bindingMode: BindingMode,
        mustBeOnline: Boolean = true,
        mustBeActive: Boolean = true,
        deviceName: String = "",
        timeZone: String = "",
        callback: Consumer<Ret>,
    ) {
        // Maps the enum to the wire value sent as method; because the when is exhaustive, a new
        // BindingMode will not compile until it has a branch here.
        val modeString = when (bindingMode) {
            BindingMode.MODE_DEVICE -> "device"
            BindingMode.MODE_SCAN -> "scan"
            BindingMode.MODE_4G -> "4g"
            BindingMode.MODE_LAN -> "lan"
            BindingMode.MODE_OTHER -> "other"
        }
        Http.build()
            .path("/v2/device/bind/$deviceId")
            .param("name", deviceName)
            .param("tz", if (TextUtils.isEmpty(timeZone)) defaultTimeZone() else timeZone)
            .param("method", modeString)
            .param("must_be_online", mustBeOnline)
            .param("must_be_actived", mustBeActive)
            .post {
                if (it.isSuccess) {
                    callback.accept(Ret.success())
                } else {
                    // A missing error code becomes 0 here, whereas the pre-bind and query paths
                    // use -1.
                    callback.accept(Ret.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    private fun defaultTimeZone() = TimeZoneKtUtil.forceUTC()

    @JvmOverloads
    @JvmStatic
    fun require(
        deviceId: String,
        deviceName: String? = "",
        callback: Consumer<Ret>,
    ) {
        Http.build()
            .path("/v2/device/bind/$deviceId")
            .param("name", deviceName ?: "")
            .param("tz", defaultTimeZone())
            .post {
                if (it.isSuccess) {
                    callback.accept(Ret.success())
                } else {
                    callback.accept(Ret.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    enum class BindingMode {
        MODE_SCAN, // 扫码绑定
        MODE_4G, // 4G绑定
        MODE_LAN, // 局域网绑定
        MODE_DEVICE, // 设备绑定
        MODE_OTHER, // 其他绑定
    }
}
