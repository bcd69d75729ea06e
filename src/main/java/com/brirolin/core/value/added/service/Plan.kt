package com.brirolin.core.value.added.service

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Value-Added service packages
 * @constructor
 * @property serviceId service id
 * @property productId product id
 * @property name plan name
 * @property price plan price
 * @property currencyCode currency code
 * @property countryCode country code
 * @property level plan level
 * @property versionName plan version name
 * @property period plan period
 * @property abilities value-added services abilities
 */
data class Plan(

    @SerializedName("service_id")
    var serviceId: Int?,

    @SerializedName("product_id")
    var productId: Int?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("price")
    var price: Double?,

    @SerializedName("currency_code")
    var currencyCode: String?,

    @SerializedName("country_code")
    var countryCode: String?,

    @SerializedName("level")
    var level: Int?,

    @SerializedName("version_name")
    var versionName: String?,

    @SerializedName("period")
    var period: Int?,

    var abilities: Abilities? = null,

    @SerializedName("ability")
    var abilitiesData: JsonObject?,
) {

    //analysis plan data
    fun format() {
        // Gson fills only abilitiesData, from the "ability" key. The abilities field is derived
        // here from that raw object, so call format() after each parse before reading abilities.
        // Calling it again rebuilds the value and replaces any set directly.
        abilities = formatAbilities(abilitiesData)
    }

}
