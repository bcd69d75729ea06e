package com.brirolin.ai.iot.client.sample.configure

import android.content.Context
import com.brirolin.ai.iot.client.sample.utils.SP
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Configurations applied before, newest first, kept as JSON in SP.
 */
object AppConfigHistory {
    private const val KEY_HISTORY = "app_config_history"

    fun getHistory(context: Context): List<AppConfig> {
        val json = SP.getString(context, KEY_HISTORY, "")
        if (json.isEmpty()) {
            return emptyList()
        }
        return Gson().fromJson(json, object : TypeToken<List<AppConfig>>() {}.type)
    }

    /**
     * An equal entry already in the history moves to the top instead of being added twice.
     */
    fun saveConfig(context: Context, config: AppConfig) {
        val history = listOf(config) + getHistory(context).filter { it != config }
        SP.saveString(context, KEY_HISTORY, Gson().toJson(history))
    }
}
