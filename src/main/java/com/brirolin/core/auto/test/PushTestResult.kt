package com.brirolin.core.auto.test

/**
 * 测试结果数据类
 */
data class PushTestResult(
    val deviceId: String,
    val overallSuccess: Boolean,
    val testRecords: List<PushTestRecord>
)
