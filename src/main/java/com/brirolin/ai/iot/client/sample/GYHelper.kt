/*
 * A singleton that holds string constants and a private hash map of arbitrary objects, which
 * starts empty; nothing in it performs work.
 */
package com.brirolin.ai.iot.client.sample

import java.util.HashMap

object GYHelper {
    const val SP_GY_ENABLE = "com.tg.app.SPGY_ENABLE"
    const val GY_PHONE = "gy_phone"
    const val GY_TOKEN = "gy_token"
    const val GY_UID = "GY_UID"
    const val BIND = "BIND"
    const val FORGET = "FORGET"
    const val REGISTER = "REGISTER"
    @JvmStatic
    private val mGlobalObjects: HashMap<Any, Any> = HashMap()

    const val TAG = "GYHelper"
}
