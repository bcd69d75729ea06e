package com.brirolin.ai.iot.client.sample.configure

/**
 * One app configuration as stored under custom_app_id, custom_app_package, custom_app_name and
 * custom_platform_env.
 */
data class AppConfig(
    val appId: String,
    val packageName: String,
    val appName: String,
    val env: String
)
