package com.brirolin.core.value.added.service

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Current value-added plan information
 * @constructor
 * @property id id
 * @property productId product id
 * @property serviceId service id
 * @property iccId sim iccid
 * @property deviceId cloud device id
 * @property free free or not
 * @property level plan level
 * @property status plan status
 * @property start start time
 * @property end end time
 * @property create create time
 * @property frozen frozen time
 * @property abilities value-added services abilities
 */
data class Service(

    @SerializedName("id")
    var id: Int?,

    @SerializedName("product_id")
    var productId: Int?,

    @SerializedName("service_id")
    var serviceId: String?,

    @SerializedName("iccid")
    var iccId: String?,

    @SerializedName("device_id")
    var deviceId: String?,

    @SerializedName("is_free")
    var free: Int?,

    @SerializedName("level")
    var level: Int?,

    @SerializedName("status")
    var status: Int?,

    @SerializedName("start_time")
    var start: Long?,

    @SerializedName("end_time")
    var end: Long?,

    @SerializedName("create_at")
    var create: Long?,

    @SerializedName("frozen_time")
    var frozen: Long?,

    var abilities: Abilities?,

    @SerializedName("ability")
    var abilitiesData: JsonObject?,
) {

    //analysis plan data
    fun format() {
        // As in Plan, Gson reads the "ability" key into abilitiesData, and abilities is derived
        // here from it. Run format() after deserializing a Service and before using abilities. A
        // later change to abilitiesData shows in abilities only after format() runs again.
        abilities = formatAbilities(abilitiesData)
    }

}
