/*
 * Turns a JSON object of ability sections into an Abilities value, reading each section under its
 * companion key with a fresh Gson instance.
 */
package com.brirolin.core.value.added.service

import com.google.gson.Gson
import com.google.gson.JsonObject

fun formatAbilities(abilitiesData: JsonObject?): Abilities? {
    if (abilitiesData == null) {
        return null
    }

    val storageAbility = if (abilitiesData.has(Abilities.TYPE_STORAGE)) {
        // getAsJsonObject throws if the value is not an object, such as a string or JSON null;
        // runCatching turns that, or a Gson parse failure, into null, so one bad section leaves
        // the others intact.
        runCatching {
            Gson().fromJson(abilitiesData.getAsJsonObject(Abilities.TYPE_STORAGE), StorageAbility::class.java)
        }.getOrNull()
    } else {
        null
    }
    val aiAbility = if (abilitiesData.has(Abilities.TYPE_AI)) {
        runCatching {
            Gson().fromJson(abilitiesData.getAsJsonObject(Abilities.TYPE_AI), AiAbility::class.java)
        }.getOrNull()
    } else {
        null
    }
    val trafficAbility = if (abilitiesData.has(Abilities.TYPE_TRAFFIC)) {
        runCatching {
            Gson().fromJson(abilitiesData.getAsJsonObject(Abilities.TYPE_TRAFFIC), TrafficAbility::class.java)
        }.getOrNull()
    } else {
        null
    }
    val smartBoxAbility = if (abilitiesData.has(Abilities.TYPE_SMART_BOX)) {
        runCatching {
            Gson().fromJson(abilitiesData.getAsJsonObject(Abilities.TYPE_SMART_BOX), SmartBoxAbility::class.java)
        }.getOrNull()
    } else {
        null
    }
    // Only null input yields null; an object with none of the keys still gives an Abilities with
    // all four fields null.
    return Abilities(
        storage = storageAbility,
        ai = aiAbility,
        traffic = trafficAbility,
        smartBox = smartBoxAbility
    )
}
