/*
 * Describes one device as Gson reads it from JSON: identity, product, ownership and capability
 * fields as plain strings, with the free-form extend object kept as a raw JsonObject.
 */
package com.brirolin.core.device.manage

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and keys absent from the
 * JSON keep these defaults.
 */
@NotProguard
data class DeviceInfoBasic(
    @SerializedName("device_id")
    var deviceId: String? = "",
    @SerializedName("device_name")
    var deviceName: String? = "",
    @SerializedName("connect_way")
    var connectionMode: String? = "",
    @SerializedName("product_name")
    var productName: String? = "",
    @SerializedName("product_key")
    var productKey: String? = "",
    @SerializedName("is_owner")
    var isOwner: Boolean? = false,
    @SerializedName("abilities")
    var deviceAbilities: String? = "",
    @SerializedName("attrs")
    var deviceAttributes: String? = "",
    @SerializedName("ext_attrs")
    var extraDeviceAttributes: String? = "",
    @SerializedName("ai_abilities")
    var aiAbilities: String? = "",
    @SerializedName("extend")
    var extend: JsonObject? = null,
)
