/*
 * Holds the optional ability sections of a value-added service; the companion keys name the JSON
 * fields formatAbilities reads.
 */
package com.brirolin.core.value.added.service

data class Abilities(
    // 云存 (CVR)
    var storage: StorageAbility? = null,

    // AI 能力
    var ai: AiAbility? = null,

    // 流量能力
    var traffic: TrafficAbility? = null,

    // 智盒
    var smartBox: SmartBoxAbility? = null
) {
    companion object {
        const val TYPE_STORAGE = "storage"

        const val TYPE_AI = "ai"

        /**
         * The traffic section is read from the key mobile_data, not traffic.
         */
        const val TYPE_TRAFFIC = "mobile_data"

        const val TYPE_SMART_BOX = "smart_box"
    }
}
