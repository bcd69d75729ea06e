/*
 * Gson model carrying the "supported_smart_box" string list as supported.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class SmartBoxAbility(

    @SerializedName("supported_smart_box")
    var supported: List<String>?
)
