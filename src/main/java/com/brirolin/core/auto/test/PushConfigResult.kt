package com.brirolin.core.auto.test

/**
 * 推送配置测试结果
 */
data class PushConfigResult(
    val success: Boolean,
    val errorMessage: String,
    val details: String
)
