package com.brirolin.core.trouble.shooting.logging

/**
 * 运行日志上传频率控制, 启用后, App 运行过程中, 在 2 分钟内不能重复上传运行日志.
 */
object UploadFrequentlyControl {
    /**
     * Read on each upload call; false skips the two-minute interval check.
     */
    var ENABLE = true
}
