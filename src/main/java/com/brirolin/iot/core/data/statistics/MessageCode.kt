/*
 * Maps numeric status codes to Chinese descriptions in three ranges: 8000xx for P2P connection
 * errors, 8100xx for media stream errors and 9100xx for business warnings. The longer descriptions
 * are a title line followed by dash-prefixed troubleshooting hints. simpleDescription returns just
 * that title and fullDescription returns the whole text, while fromCode turns a received integer
 * back into its entry.
 */
package com.brirolin.iot.core.data.statistics

/**
 * 按照大分类进行注释说明
 */
enum class MessageCode(val code: Int, val description: String) {
    /**
     * P2P 错误报告
     */
    ERROR_800000(
        code = 800000, description = """
        P2P 查询连接信息出错
        - 提供设备 ID 并上报日志给我们排查
    """.trimIndent()
    ),
    /**
     * The raw string opens with a newline and ends with an indented blank line; trimIndent drops
     * those blank first and last lines and the shared indent, so the title becomes line one with
     * no leading spaces.
     */
    ERROR_800001(800001, description = """
        P2P 密码校验不通过
        - 排查设备端是否正确设置了系统时间
    """.trimIndent()),
    ERROR_800002(800002, description = """
        P2P 远端设备不在线
        - 确认设备是否在线
        - 提供设备 ID 并上报日志给我们排查
    """.trimIndent()),
    ERROR_800003(800003, description = """
        P2P 远端设备主动关闭了连接
        - 设备可能进入了休眠
    """.trimIndent()),
    ERROR_800004(800004, description = """
        P2P 连接超时，会话被关闭
        - 排查设备、客户端所处网络是否正常
        - 提供设备 ID 并上报日志给我们排查
    """.trimIndent()),
    ERROR_800005(800005, description = """
        P2P 远端设备达到最大连接数限制
        - 排查是否太多客户端同时连接
        - 提供设备 ID 并上报日志给我们排查
    """.trimIndent()),
    ERROR_800006(800006, description = """
        P2P 连接中继失败
        - 排查设备、客户端所处网络是否正常
    """.trimIndent()),
    ERROR_800007(800007, description = """
        P2P 连接失败
        - 排查设备、客户端所处网络是否正常
        - 提供设备 ID 并上报日志给我们排查
    """.trimIndent()),
    ERROR_800008(800008, description = """
        云端服务器唤醒低功耗设备超时
        - 提供设备 ID 并上报日志给我们排查
    """.trimIndent()),

    /**
     * 媒体错误报告
     */
    ERROR_810000(810000, description = """
        超过 10 秒未收到视频包
        - 可能导致无法出图、播放停滞
        - 检查 P2P 连接还是否断开、设备是否发流
    """.trimIndent()),
    ERROR_810001(810001, description = """
        超过 10 秒未收到音频包
        - 可能导致无法出图、播放停滞
        - 检查 P2P 连接还是否断开、设备是否发流
    """.trimIndent()),
    /**
     * With a single-line description, simpleDescription and fullDescription return identical text.
     */
    ERROR_810002(810002, "无法识别的视频编码格式"),
    ERROR_810003(810003, "音频帧格式错误"),
    ERROR_810004(810004, "视频帧过大，超出限制（10 * 1024 * 1024）"),
    ERROR_810005(810005, "音频帧过大，超出限制（10 * 1024 * 1024）"),

    /**
     * 业务异常（警告）
     */
    WARNING_910000(910000, "相邻视频的时间戳相同"),
    WARNING_910001(910001, "相邻视频的时间戳相差过大"),
    WARNING_910002(910002, "检测到视频包丢失"),
    WARNING_910003(910003, "检测到音频包丢失"),
    WARNING_910004(910004, "相邻音频包的时间戳相同"),
    WARNING_910005(910005, "相邻音频包的时间戳相差过大"),
    WARNING_910006(910006, "检测音频帧时间戳异常"),
    WARNING_910007(910007, "检测视频帧时间戳异常"),
    WARNING_910008(910008, "收到首帧时间过长！一般要求1秒内"),
    WARNING_910009(910009, "关键帧间隔较长"),
    ;

    /**
     * For ERROR_800002, lines() yields the title plus two hint lines, and only the title is
     * returned.
     */
    val simpleDescription: String
        get() {
            return description.lines().firstOrNull() ?: description
        }
    val fullDescription: String
        get() {
            return description
        }

    companion object {
        fun fromCode(code: Int): MessageCode? {
            // Linear scan in declaration order; every code here is distinct, so at most one entry
            // matches, and an unknown value such as 999999 gives null.
            return entries.firstOrNull { it.code == code }
        }
    }
}
