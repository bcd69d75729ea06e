/*
 * Holds the permission request code and the shared-preference key names used across the sample;
 * App reads the four KEY_CUSTOM_* entries at startup to override the app id, package, environment
 * and push channel.
 */
package com.brirolin.ai.iot.client.sample

object Constants {

    const val PERMISSION_REQUEST_CODE = 9898

    /********************** shared preference keys **********************/
    const val KEY_AUTO_LOGIN = "auto_login"
    const val KEY_QUALITY_MODE = "quality_mode_"
    const val KEY_CONFIG_HISTORY = "config_history"
    /**
     * This is an integer size limit, not a preference key name, despite the KEY_ prefix.
     */
    const val KEY_CONFIG_HISTORY_MAX_SIZE = 100
    const val KEY_CUSTOM_APP_ID = "custom_app_id"
    const val KEY_CUSTOM_APP_NAME = "custom_app_name"
    const val KEY_CUSTOM_APP_PKG = "custom_app_package"
    const val KEY_CUSTOM_APP_ENV = "custom_platform_env"
    const val KEY_CUSTOM_APP_PUSH = "custom_platform_push"
    const val KEY_ENABLE_PRE_CONNECT = "enable_home_page_pre_connect"

    /********************** 用户登录 **********************/
    const val PRE_PROTOCOL_AGREE = "pre_protocol_agree"
    const val PRE_TOKEN = "pre_token"
    const val PRE_USER_NAME = "PRE_USER_NAME"
    const val PRE_USER_PWD = "PRE_USER_PWD"
    const val PRE_AREA_CODE = "PRE_AREA_CODE"

}
