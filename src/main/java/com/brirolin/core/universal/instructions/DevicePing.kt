/*
 * Measures round-trip time to the device by sending one status query per second on the main thread
 * and timing each reply. startPinging resets the counters and schedules pingRunnable, which
 * queries through pingDevice and reschedules itself until TOTAL_ATTEMPTS queries are sent. It then
 * builds statistics with analyzeRTT, appends the signal level from SignalLevelInstruction when
 * that query succeeds, and passes the text to onPingComplete. times and failedCount are filled by
 * reply callbacks. stopPinging or a lost connection ends the loop.
 */
package com.brirolin.core.universal.instructions

import android.os.Handler
import android.os.Looper
import com.brirolin.core.device.facade.DeviceFacade
import kotlin.math.pow
import kotlin.math.sqrt

class DevicePing(private val deviceFacade: DeviceFacade, private val callback: PingCallback) {

    companion object {
        const val TOTAL_ATTEMPTS = 60 // 总包数
        const val DELAY = 1000L // 每次 ping 之间的延迟时间（毫秒）
    }

    /**
     * Bound to the main looper, so every run of pingRunnable and every counter update made inside
     * it happen on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var isPinging = false
    private var attempts = 0
    private var failedCount = 0
    private val times = mutableListOf<Long>()

    // 定义一个 Runnable 来处理每次 ping 操作
    private val pingRunnable = object : Runnable {
        override fun run() {

            if (!deviceFacade.connected()) {
                isPinging = false
                callback.onPingComplete("设备未连接")
                return
            }

            // attempts counts queries sent, not replies. The report is built on the run one DELAY
            // after the 60th send, so a reply slower than that is left out of the statistics.
            if (attempts < TOTAL_ATTEMPTS) {
                pingDevice() // 执行 ping 操作
                attempts++ // 增加已执行的 ping 次数
                // 安排下一次 ping 操作
                handler.postDelayed(this, DELAY)
            } else {

                val tips = analyzeRTT()

                val s = SignalLevelInstruction(deviceFacade)
                s.current { sigResp ->
                    if (sigResp.success) {
                        // 0: 有线, 1: WIFI, 2: 4G
                        val networkType = when (sigResp.data?.networkType) {
                            0 -> "有线"
                            1 -> "WIFI"
                            2 -> "4G"
                            else -> "未知"
                        }

                        val tips2 = "$tips\n\n--------------\n通过指令查询到的[设备侧网络信号强度]：\n${sigResp.data?.signalLevel}% [${networkType}]\n--------------\n"
                        isPinging = false
                        callback.onPingComplete(tips2)
                    } else {
                        isPinging = false
                        callback.onPingComplete(tips)
                    }
                }

            }
        }
    }

    fun startPinging() {

        // A second call while a run is in progress is ignored, so the counters are not reset
        // mid-run.
        if (isPinging == true) {
            return
        }

        if (deviceFacade.connected() != true) {
            callback.onPingComplete("设备未连接")
            return
        }

        isPinging = true
        failedCount = 0
        attempts = 0
        times.clear()

        callback.onPingStart()

        // Clearing pending callbacks first keeps a single chain of pingRunnable alive; the first
        // query goes out after DELAY, not immediately.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(pingRunnable, DELAY)
    }

    fun stopPinging() {
        isPinging = false
        handler.removeCallbacksAndMessages(null)
    }

    private fun pingDevice() {
        // RTT is the wall-clock time from sending queryDeviceSwitch to its callback; a failed
        // reply only raises failedCount and adds no sample.
        val pingStart: Long = System.currentTimeMillis()

        BasicInstruction(deviceFacade).queryDeviceSwitch { resp ->
            val result = if (resp.success) {
                val pingEnd = System.currentTimeMillis()
                val pingDuration = pingEnd - pingStart
                times.add(pingDuration)
                "RTT：$pingDuration 毫秒"
            } else {
                failedCount += 1
                "获取设备响应时间失败"
            }
            callback.onPingEnd(result)
        }
    }

    private fun analyzeRTT(): String {
        if (times.isEmpty()) {
            return "没有可用的 RTT 数据。"
        }

        val avg = times.average()
        val max = times.maxOrNull() ?: 0L
        val min = times.minOrNull() ?: 0L
        val jitter = max - min
        // This is the population standard deviation, dividing by the sample count. For example,
        // times 100, 120 and 140 give avg 120, variance (400+0+400)/3 ≈ 266.7 and std ≈ 16, which
        // is judged stable (< 50) with low latency (< 150).
        val std = sqrt(times.map { (it - avg).pow(2) }.sum() / times.size)

        // The success rate uses integer division over replies received. For example, 57 successes
        // and 3 failures give 5700/60 = 95%; replies still pending count as neither.
        return """
            
        共运行 ${attempts} 次指令交互，每次间隔 1 秒：        
        - 平均 RTT：${avg.toInt()} 毫秒
        - 最大 RTT：${max.toInt()} 毫秒
        - 最小 RTT：${min.toInt()} 毫秒
        - 抖动（最大-最小）：${jitter.toInt()} 毫秒
        - 标准差：${std.toInt()} 毫秒
        - 成功率：${((times.size * 100) / (times.size + failedCount))}%
        ${if (failedCount > 0) "注意：有 $failedCount 次请求失败!" else ""}
        
        ====================================
        结论:
        - ${if (std < 50) "网络较稳定" else if (std < 100) "网络存在轻微抖动" else "网络抖动极大"}
        - ${if (avg < 150) "网络延迟较低" else if (avg < 200) "网络延迟一般" else "网络延迟较高"}
        
        ====================================
        
        什么是 RTT？
        Round Trip Time 是指从发送请求到收到响应的时间，通常用于衡量网络延迟和稳定性.
        以下是 SDK 内置的分析依据，经验值，仅供参考：
        - 平均 RTT < 150 毫秒：网络延迟较低
        - 平均 RTT 150-200 毫秒：网络延迟一般
        - 平均 RTT > 200 毫秒：网络延迟较高
        - 标准差 < 50 毫秒：网络比较较稳定
        - 标准差 50-100 毫秒：网络存在轻微抖动
        - 标准差 > 100 毫秒：网络抖动极大-容易导致视频卡顿、音频断续等问题。        
        
        """.trimIndent()
    }
}
