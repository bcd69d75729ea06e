/*
 * Wraps three WiFi commands sent through deviceFacade.instruct: reading the current network,
 * changing the network credentials, and listing nearby networks. Each public method first checks
 * deviceFacade.connected(). When disconnected, it reports error code -1 to the consumer straight
 * away. Otherwise it builds a command with create, may attach a payload, calls send, and turns the
 * result in the callback into a Resp or Ret. Raw device bytes are parsed here into CurrentWiFi and
 * NearbyWiFi values, and the methods share no state besides the facade.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.CustomInputStream
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog

/**
 * 关于wifi相关的的指令
 *
 * @property deviceFacade DeviceFacade设备门面
 */
class WiFiInstruction(
    private val deviceFacade: DeviceFacade
) {
    companion object {
        private const val TAG = "WiFiInstruction_"
    }

    /**
     * 获得当前wifi信息
     *
     * @param consumer Consumer<Resp<CurrentWiFi>>
     */
    fun current(consumer: Consumer<Resp<CurrentWiFi>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(836)
                .send {
                    if (it.success) {
                        // A successful response with null data falls to the run block below and is
                        // reported as error -1 "data null".
                        it.data?.let { data ->
                            var ssid = ""
                            var signal = 0

                            // The SSID runs from the start of the payload up to the first zero
                            // byte and is decoded with Kotlin's default UTF-8. For example, the
                            // bytes "Lab" followed by 0 give "Lab". Payloads shorter than 32 bytes
                            // leave ssid empty.
                            if (data.size >= 32) {
                                val unsignSize = data.takeWhile { b ->
                                    b != 0.toByte()
                                }.size
                                val tmp = ByteArray(unsignSize)
                                System.arraycopy(data, 0, tmp, 0, unsignSize)
                                ssid = String(tmp)
                            }

                            // Signal is the second-to-last byte, sign-extended by toInt(), so 0xC4
                            // reads as -60. In a 34-byte payload this is index 32. Payloads under
                            // 34 bytes keep signal at 0.
                            if (data.size >= 34) {
                                signal = data[data.size - 2].toInt()
                            }

                            // This is still reported as success when both fields kept their
                            // defaults; for example, a 10-byte payload yields CurrentWiFi("", 0).
                            val currentWiFi = CurrentWiFi(ssid, signal)
                            TGLog.i(TAG, "[current] $currentWiFi")
                            consumer.accept(Resp.success(currentWiFi))
                        } ?: kotlin.run {
                            consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        // The device's code and message are passed through, with -1 and an empty
                        // string used when either is null.
                        consumer.accept(
                            Resp.error(
                                it.code ?: -1, it.message ?: ""
                            )
                        )
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * 更新/切换 wifi信息
     *
     * @param ssid String
     * @param password String
     * @param consumer Consumer<Ret>
     */
    fun update(ssid: String, password: String, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The SSID is trimmed before encoding but the password is sent as given. The consumer
            // gets only success or failure, with no data.
            deviceFacade.instruct.create(32774)
                .data(
                    AVIOCTRLDEFs.EcpQrcodeContent.parseContent(
                        ssid.trim(),
                        password,
                        1,
                        "change"
                    )
                )
                .ignoreResponse()
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(
                            Ret.error(
                                it.code ?: -1, it.message ?: ""
                            )
                        )
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * 获取周围WiFi 可用信息, 基于设备摄像头
     *
     * @param consumer Consumer<Resp<List<NearbyWiFi>>>
     */
    fun nearby(consumer: Consumer<Resp<List<NearbyWiFi>>>) {
        if (deviceFacade.connected()) {
            // 开始查询, 这里的命令号与 current 所用的不同
            deviceFacade.instruct.create(832)
                .data(ByteArray(4))
                .send {
                    if (it.success) {
                        // Both null and zero-length data go to the error branch below instead of
                        // producing an empty list.
                        it.data?.takeIf { o -> o.isNotEmpty() }?.let { data ->
                            val wifiList = mutableListOf<NearbyWiFi>()
                            val stream = CustomInputStream.InputStream(it.data)
                            var num = stream.int
                            // The leading 4-byte entry count is byte-reversed after reading, so
                            // its byte order is the opposite of what stream.int returns.
                            num = java.lang.Integer.reverseBytes(num)
                            // Each entry takes 36 bytes after the 4-byte count. For example, a
                            // 76-byte payload fits (76-4)/36 = 2 entries, so a claimed count of 5
                            // is cut to 2 and the reads stay inside the payload.
                            val maxCount = (data.size - 4) / 36
                            if (num > maxCount) {
                                TGLog.i(TAG, "[nearby] count $num exceeds data, limited to $maxCount")
                                num = maxCount
                            }
                            // A zero or negative count skips the loop, and the empty list is still
                            // returned as success.
                            if (num > 0) {
                                for (i in 0 until num) {
                                    val sWifiAp = NearbyWiFi()
                                    // Fields are read in stream order: a 32-byte SSID field, then
                                    // the mode, encrypt, signal and status bytes. Together they
                                    // make up the 36-byte stride used above.
                                    sWifiAp.ssid = stream.getString(32)
                                    sWifiAp.mode = stream.byte
                                    sWifiAp.encrypt = stream.byte
                                    sWifiAp.signal = stream.byte
                                    sWifiAp.status = stream.byte
                                    wifiList.add(sWifiAp)
                                }
                            }
                            consumer.accept(Resp.success(wifiList))
                        } ?: run {
                            consumer.accept(Resp.error(-1, "device response with empty data"))
                        }
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * Result of current: ssid stays empty and signal stays 0 when the payload is too short to hold
     * them.
     */
    data class CurrentWiFi(
        var ssid: String? = "",
        var signal: Int? = 0
    )

    /**
     * One entry parsed by nearby; the -1 defaults are overwritten for every entry read from the
     * stream.
     */
    data class NearbyWiFi(
        var ssid: String? = "",
        var mode: Byte? = -1,
        var encrypt: Byte? = -1,
        var signal: Byte? = -1,
        var status: Byte? = -1,
    )

}
