/*
 * Chinese counterpart of PpcsStatusMapping with the same code ranges. Positive values report the
 * session ID, zero is success, and each listed negative code yields its number followed by a
 * Chinese description.
 */
package com.brirolin.core.camera.base.tookit

object PpcsStatusMappingCN {
    /**
     * 解析成中文含义
     */
    @JvmStatic
    fun readable(status: Int): String {
        // Positive codes are session IDs, e.g. 12 is formatted into the session-ID message with
        // 12.
        if (status > 0) return "成功，SESSION_ID 为 %s".format(status)
        // Each error text embeds the code itself, so -6 shows "-6" before its description.
        // Unlisted codes such as -22 get the unknown-status text with their number.
        return when (status) {
            0 -> "成功"
            -1 -> "错误 %s，未初始化".format(status)
            -2 -> "错误 %s，已初始化".format(status)
            -3 -> "错误 %s，超时".format(status)
            -4 -> "错误 %s，无效ID".format(status)
            -5 -> "错误 %s，无效参数".format(status)
            -6 -> "错误 %s，设备不在线".format(status)
            -7 -> "错误 %s，无法解析名称".format(status)
            -8 -> "错误 %s，无效前缀".format(status)
            -9 -> "错误 %s，P2P_ID过期".format(status)
            -10 -> "错误 %s，没有可用的中继服务器".format(status)
            -11 -> "错误 %s，无效会话处理".format(status)
            -12 -> "错误 %s，远程设备主动关闭了会话".format(status)
            -13 -> "错误 %s，会话超时关闭".format(status)
            -14 -> "错误 %s，会话被主动调用关闭".format(status)
            -15 -> "错误 %s，远程站点的缓冲区已满".format(status)
            -16 -> "错误 %s，用户监听中断".format(status)
            -17 -> "错误 %s，达到最大会话数".format(status)
            -18 -> "错误 %s，UDP端口绑定失败".format(status)
            -19 -> "错误 %s，用户连接中断".format(status)
            -20 -> "错误 %s，会话关闭内存不足".format(status)
            -21 -> "错误 %s，无效的API许可证".format(status)
            -24 -> "错误 %s，连接TCP中继失败".format(status)

            else -> "未知状态: %s".format(status)
        }
    }
}
