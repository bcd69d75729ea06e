/*
 * Turns device instruction ids and payloads into debug console events and readable labels. sent
 * and receive build one message per instruction and pass it to ConsoleEvents.enqueue at DEBUG
 * level. Both catch every Throwable, so a logging failure never reaches the caller. receive
 * handles id 32805 separately: it parses the payload as JSON into DeviceFeatureSettingsResp and
 * emits feature and setting as two events. For id 1 it reads a cmd field through
 * AVIOCTRLDEFs.Tcis_ErrorResp. Every label comes from translateId, which puts a zero-padded
 * uppercase hex form of the id in front.
 */
package com.brirolin.core.camera.base.tookit

import com.alibaba.fastjson.JSON
import com.appbase.custom.base.DeviceFeatureSettings
import com.brirolin.base.toolkit.readable
import com.tg.app.camera.AVIOCTRLDEFs
import java.util.Locale

object InstructionsStatistic {

    @JvmStatic
    fun sent(deviceId: String, id: Int, data: ByteArray?) {
        try {
            // The suffix is added only for a non-null, non-empty payload: a 3-byte array adds a
            // comma and its readable() form, while null or empty data adds nothing.
            val suffix = if ((data?.size ?: 0) > 0) {
                ", ${data?.readable()}"
            } else ""
            ConsoleEvents.enqueue(
                ConsoleEvents.Level.DEBUG,
                deviceId,
                "instruction-sent",
                "${translateId(id)}$suffix"
            )
        } catch (_: Throwable) {
        }
    }

    @JvmStatic
    fun receive(deviceId: String, id: Int, data: ByteArray?) {
        // Id 32805 always returns early; with null data nothing is logged at all, and a parse
        // failure is swallowed with no fallback event.
        if (32805 == id) {
            if (data != null) try {
                // The parse result may be null, so the safe calls print the text null for feature
                // and setting instead of throwing.
                val resp = JSON.parseObject<DeviceFeatureSettings.DeviceFeatureSettingsResp>(data, DeviceFeatureSettings.DeviceFeatureSettingsResp::class.java)
                ConsoleEvents.enqueue(
                    ConsoleEvents.Level.DEBUG,
                    deviceId,
                    "query-device-feature",
                    "${resp?.feature}"
                )
                ConsoleEvents.enqueue(
                    ConsoleEvents.Level.DEBUG,
                    deviceId,
                    "query-device-setting",
                    "${resp?.setting}"
                )
            } catch (_: Throwable) {
            }
            return
        }
        try {
            // Id 1 reports the decoded cmd value, while other ids report only the payload length
            // in bytes, not its content as sent does.
            val result = if (1 == id) {
                val errorResp = AVIOCTRLDEFs.Tcis_ErrorResp(data)
                "${translateId(id)}, ${errorResp.cmd}"
            } else {
                var suffix = if ((data?.size ?: 0) > 0) {
                    ", 数据长度 ${data?.size} 字节"
                } else ""
                "${translateId(id)}$suffix"
            }
            ConsoleEvents.enqueue(
                ConsoleEvents.Level.DEBUG,
                deviceId,
                "instruction-received",
                result
            )
        } catch (_: Throwable) {
        }
    }

    @JvmStatic
    fun translateResponseId(deviceId: String, id: Int, data: ByteArray?): String {
        // If decoding id 1's payload throws, the catch falls back to the plain label, so a string
        // is always returned.
        return try {
            if (1 == id) {
                val errorResp = AVIOCTRLDEFs.Tcis_ErrorResp(data)
                "通用响应结构，原始指令 ID ${translateId(id)}, 操作结果为 ${errorResp.cmd}"
            } else {
                translateId(id)
            }
        } catch (_: Throwable) {
            translateId(id)
        }
    }

    fun translateId(id: Int): String {
        // For example, 785 becomes 0X0311; padStart only lengthens, so ids above 0xFFFF keep all
        // their hex digits.
        val hexStr = "0X${id.toString(16).padStart(4, '0').uppercase(Locale.ROOT)}"
        // Exact ids are matched first, so odd ids such as 511, 767, 769, 849 and 4097 get their
        // own labels before the odd-to-even rule below applies.
        return when (id) {
            511 -> {
                "开始获取实时视频流"
            }

            767 -> {
                "停止获取实时视频流"
            }

            768 -> {
                "开始获取实时音频流"
            }

            769 -> {
                "停止获取实时音频流"
            }

            848 -> {
                "开始对讲"
            }

            849 -> {
                "停止对讲"
            }

            4097 -> {
                "控制云台"
            }

            else -> {
                // Odd ids share the description of the preceding even id
                when (if (id % 2 != 0) id - 1 else id) {
                    // For example, 785 is odd, so it is looked up as 784 and shares this label.
                    784 -> {
                        "设置录像模式"
                    }

                    786 -> {
                        "查询录像设置"
                    }

                    788 -> {
                        "设置缩时录影"
                    }

                    790 -> {
                        "获取缩时录影"
                    }

                    794 -> {
                        "控制录像回放"
                    }

                    800 -> {
                        "设置清晰度"
                    }

                    804 -> {
                        "设置移动侦测"
                    }

                    806 -> {
                        "查询移动侦测"
                    }

                    816 -> {
                        "获取设备信息"
                    }

                    818 -> {
                        "开始对讲"
                    }

                    822 -> {
                        "通知不用继续保持唤醒"
                    }

                    824 -> {
                        "通知保持唤醒"
                    }

                    832 -> {
                        "获取WiFi列表"
                    }

                    836 -> {
                        "获取网络信息"
                    }

                    880 -> {
                        "更新画面模式"
                    }

                    882 -> {
                        "查询画面模式"
                    }

                    896 -> {
                        "格式化SD卡"
                    }

                    1032 -> {
                        "设置云台位置"
                    }

                    1066 -> {
                        "配置唤醒时长"
                    }

                    1068 -> {
                        "查询唤醒时长"
                    }

                    4096 -> {
                        "控制云台"
                    }

                    32768 -> {
                        "查询录像列表"
                    }

                    32770 -> {
                        "校验设备密码"
                    }

                    32774 -> {
                        "更新设备WiFi"
                    }

                    32784 -> {
                        "通知设备重启"
                    }

                    32786 -> {
                        "查询灯光模式"
                    }

                    32788 -> {
                        "设置灯光模式"
                    }

                    32790 -> {
                        "查询夜视设置"
                    }

                    32792 -> {
                        "更新夜视设置"
                    }

                    32804 -> {
                        "查询设备能力集"
                    }

                    else -> {
                        "未知指令"
                    }
                }
            }
        }.let {
            // Unknown ids still carry the hex prefix, so they can be told apart in the log.
            return "$hexStr | $it"
        }
    }
}
