package com.brirolin.core.auto.test

/**
 * 单次测试记录
 */
data class PushTestRecord(
    val testIndex: Int,
    val testName: String,
    val success: Boolean = false,
    val errorMessage: String = "",
    val details: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
