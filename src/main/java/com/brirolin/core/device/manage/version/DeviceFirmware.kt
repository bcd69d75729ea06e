/*
 * Wraps three backend calls for device firmware: reading a device's current and offered versions,
 * requesting an upgrade, and reading upgrade progress. Each method builds an Http request and, in
 * its response callback, turns the raw reply into a Resp or Ret passed to the caller's Consumer.
 * No state is kept between calls. Both query methods read a map keyed by device id, pick the entry
 * for the requested device, and report -1 when parsing fails or that device is missing.
 */
package com.brirolin.core.device.manage.version

import android.text.TextUtils
import androidx.core.util.Consumer
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import kotlin.jvm.JvmStatic

object DeviceFirmware {

    @JvmStatic
    fun queryVersion(deviceId: String, consumer: Consumer<Resp<FirmwareVersion>>) {
        Http.build()
            .path("/v2/device/upgrade")
            .param("device_id", deviceId)
            .post { resp ->
                if (resp.isSuccess) {
                    // The body is a map from device id to FirmwareVersion, and the anonymous
                    // TypeToken gives Gson that generic type.
                    resp.parse<Map<String, FirmwareVersion>>(
                        object : TypeToken<Map<String, FirmwareVersion>>() {}.type
                    )?.let {
                        if (it[deviceId] != null) {
                            // A null target, or a blank target version string, both become ""
                            // here. For example, {"target_version":{"version":""}} ends with
                            // available set to null, so callers only need to test available for
                            // null.
                            val availableVersion = it[deviceId]?.available?.version ?: ""
                            if (TextUtils.isEmpty(availableVersion)) {
                                it[deviceId]?.available = null
                            }
                            consumer.accept(Resp.success(it[deviceId]))
                        } else {
                            consumer.accept(Resp.error<FirmwareVersion>(-1, "no resp for current device"))
                        }
                    } ?: kotlin.run {
                        consumer.accept(Resp.error<FirmwareVersion>(-1, "failed to parse resp"))
                    }
                } else {
                    // A failed request passes on the backend code, or 0 if there is none;
                    // performUpgrade uses -1 instead.
                    consumer.accept(
                        Resp.error<FirmwareVersion>(
                            resp.code ?: 0,
                            resp.message ?: ""
                        )
                    )
                }
            }
    }

    @JvmStatic
    fun performUpgrade(
        deviceId: String,
        version: String,
        immediate: Boolean,
        callback: Consumer<Ret>
    ) {
        Http.build()
            .path("/v2/device/upgrade/$deviceId")
            .param("version", version)
            .param("immediate_upgrade", immediate)
            .post {
                if (it.isSuccess) {
                    callback.accept(Ret.success())
                } else {
                    callback.accept(
                        Ret.error(
                            it.code ?: -1,
                            it.message ?: "failed, no detail from backend"
                        )
                    )
                }
            }
    }

    @JvmStatic
    fun queryStatus(deviceId: String, consumer: Consumer<Resp<DeviceUpgradeStatus>>) {
        Http.build()
            .path("/v2/device/upgrade/$deviceId")
            .get {
                if (it.isSuccess) {
                    // If the reply has no entry for deviceId, the caller gets a -1 error, not a
                    // null success.
                    it.parse<Map<String, DeviceUpgradeStatus>>(
                        object : TypeToken<Map<String, DeviceUpgradeStatus>>() {}.type
                    )?.let { respMap ->
                        consumer.accept(
                            respMap[deviceId]?.let { Resp.success<DeviceUpgradeStatus>(it) }
                                ?: Resp.error<DeviceUpgradeStatus>(-1, "no resp for current device")
                        )
                    } ?: kotlin.run {
                        consumer.accept(Resp.error<DeviceUpgradeStatus>(-1, "failed to parse resp"))
                    }
                } else {
                    consumer.accept(
                        Resp.error<DeviceUpgradeStatus>(
                            it.code ?: 0,
                            it.message ?: ""
                        )
                    )
                }
            }
    }
}
