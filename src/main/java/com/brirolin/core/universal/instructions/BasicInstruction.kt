/*
 * Sends basic device commands through the facade's instruct builder and turns each reply into a
 * Ret or Resp that is handed to the caller's Consumer. Each public method checks the connection
 * first. When the device is not connected, the consumer gets error -1 at once and no command is
 * created. Otherwise a command is created with its code, optionally given a payload, and sent. The
 * send callback maps success to a result and failure to the device's code and message, falling
 * back to -1 and "unknown error". queryUserDefineFeature is layered on queryProperties, so it
 * inherits that method's connection check and parse errors.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.alibaba.fastjson.JSON
import com.appbase.custom.base.DeviceFeatureSettings
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

import kotlin.text.Charsets

class BasicInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * Parsed reply of queryProperties: abilities holds the feature map, attributes holds the
     * setting map, and originJSON is the raw reply bytes decoded as UTF-8.
     */
    data class DeviceProperties(
        val abilities: Map<String, String>? = null,
        @Deprecated(message = "DO NOT USE ! Will be delete in a few days", level = DeprecationLevel.ERROR)
        val attributes: Map<String, String>? = null,
        val originJSON: String? = null
    )

    companion object {
        private const val TAG = "BasicInstruction_"
    }

    // 0x8010（32784）设备重启
    fun reboot(consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The one-byte zero array is the whole request body; the consumer only hears the
            // outcome from inside the send callback.
            deviceFacade.instruct
                .create(32784)
                .data(ByteArray(1))
                .send { resp ->
                    TGLog.i(TAG, "[reboot] resp = $resp")
                    if (resp.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[reboot] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[reboot] $msg")
        }

    }

    // 0x0414(1044) 开关设备
    fun setDeviceSwitch(on: Boolean, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The boolean becomes 1 or 0, which Tcis_SetCameraStatus.parseContent encodes into the
            // request payload.
            val status = if (on) 1 else 0
            deviceFacade.instruct
                .create(1044)
                .data(AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(status))
                .send { resp ->
                    TGLog.i(TAG, "[setDeviceSwitch] resp = $resp")
                    if (resp.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[setDeviceSwitch] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[setDeviceSwitch] $msg")
        }
    }

    // 0x0416(1046) 查询设备开关
    fun queryDeviceSwitch(consumer: Consumer<Resp<Boolean>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1046)
                .data(ByteArray(1))
                .send { resp ->
                    TGLog.i(TAG, "[queryDeviceSwitch] resp = $resp")
                    if (resp.success) {
                        // Reads the first four reply bytes as a little-endian int; only the value
                        // 1 counts as on, so 0, 2 or any other value yields false.
                        val isOpen = Packet.byteArrayToInt_Little(resp.data ?: ByteArray(0), 0)
                        consumer.accept(Resp.success(isOpen == 1))
                    } else {
                        consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[queryDeviceSwitch] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[queryDeviceSwitch] $msg")
        }
    }

    //0x8024（32804）
    // 返回JSON包含features ， settings
    fun queryProperties(consumer: Consumer<Resp<DeviceProperties>>) {
        if (deviceFacade.connected()) {
            // No data() call here, so this command is sent without a payload.
            deviceFacade.instruct
                .create(32804)
                .send { resp ->
                    TGLog.i(TAG, "[queryProperties] resp $resp")
                    if (resp.success) {
                        try {
                            // A null payload makes the !! throw, which the catch below reports as
                            // "parse as json failed (2)" rather than letting it escape the
                            // callback.
                            val featuresAndSettings: DeviceFeatureSettings.DeviceFeatureSettingsResp? =
                                JSON.parseObject(resp.data!!, DeviceFeatureSettings.DeviceFeatureSettingsResp::class.java)

                            val origin = String(resp.data ?: ByteArray(0), Charsets.UTF_8)
                            // A parse that returns null is reported separately as "(1)", so the
                            // two failure paths can be told apart.
                            if (featuresAndSettings != null) {
                                consumer.accept(
                                    Resp.success(
                                        DeviceProperties(
                                            abilities = featuresAndSettings.feature,
                                            attributes = featuresAndSettings.setting,
                                            originJSON = origin
                                        )
                                    )
                                )
                            } else {
                                consumer.accept(Resp.error(-1, "parse as json failed (1)"))
                            }
                        } catch (e: Throwable) {
                            TGLog.i(TAG, "[queryProperties] error parse : ${e.message}")
                            consumer.accept(Resp.error(-1, "parse as json failed (2) : ${e.message}"))
                        }
                    } else {
                        consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[queryProperties] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[queryProperties] $msg")
        }
    }

    fun queryUserDefineFeature(consumer: Consumer<Resp<JsonObject>>) {
        // Reuses the full properties query and keeps only the "UDF" entry of the abilities map,
        // which must hold a JSON object in string form.
        queryProperties { resp ->
            if (resp.success) {
                // If the reply data or its abilities map is null, this block is skipped and
                // control falls through to the generic "Failed to query features." error.
                resp.data?.abilities?.let { map ->
                    if (map.containsKey("UDF")) {
                        val json = map.get("UDF")
                        try {
                            // asJsonObject throws when the UDF value is not a JSON object, and the
                            // catch then reports the raw string.
                            val jsonObj = JsonParser().parse(json).asJsonObject
                            if (null != jsonObj) {
                                consumer.accept(Resp.success(jsonObj))
                                return@queryProperties
                            }
                        } catch (_: Exception) {
                            consumer.accept(Resp.error(-1, "Failed to parse as json: $json"))
                            return@queryProperties
                        }
                    } else {
                        consumer.accept(Resp.error(-1, "no \"UDF\" provided by device."))
                        return@queryProperties
                    }
                }
                // 结果为 null
                consumer.accept(Resp.error(-1, "Failed to query features."))
            } else {
                // Forwards queryProperties' failure unchanged, including its "device not
                // connected" case.
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }
    }
}
