/*
 * Gson model of the AI section; algorithm stays null when absent.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class AiAbility(
    // 可用的 AI 算法
    @SerializedName("algorithm")
    var algorithm: List<String>?
)
