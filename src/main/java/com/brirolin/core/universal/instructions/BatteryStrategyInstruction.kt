/*
 * Reads and writes a device's battery strategy through the device facade's instruction channel.
 * current sends command 1166 with an 8-byte zero payload and decodes the reply; update encodes a
 * strategy with packetStrategy and sends command 1164. Both methods first check the connection and
 * then report once to the given consumer. The same wire layout is used in both directions: a
 * 12-byte little-endian header holding mode, record duration and plan count, followed by one
 * 16-byte record per plan.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet
import java.nio.ByteBuffer

class BatteryStrategyInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * Decodes the reply into a BatteryStrategy. Any disconnection, failed send, null body or
     * malformed layout is delivered as an error Resp with code -1 or the device's own code.
     */
    fun current(consumer: Consumer<Resp<BatteryStrategy>>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Resp.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct
            .create(1166)
            .data(ByteArray(8))
            .send {
                if (it.success) {
                    val data = it.data
                    if (data != null) {
                        // The reply must hold at least the three 4-byte header ints at offsets 0,
                        // 4 and 8 before anything is read.
                        if (data.size < 12) {
                            consumer.accept(
                                Resp.error(
                                    -1,
                                    "device response with illegal size: ${data.readable()}"
                                )
                            )
                            return@send
                        }

                        val mode = Packet.byteArrayToInt_Little(data, 0x00)
                        val duration = Packet.byteArrayToInt_Little(data, 0x04)
                        val planSize = Packet.byteArrayToInt_Little(data, 0x08)
                        // The count must fit the bytes actually received. For example, a 44-byte
                        // reply has room for (44 - 12) / 16 = 2 plans, so a count of 3, or any
                        // negative count, is rejected and the loop below never indexes past the
                        // array.
                        if (planSize < 0 || planSize > (data.size - 12) / 16) {
                            consumer.accept(
                                Resp.error(
                                    -1,
                                    "device response with illegal plan size: ${data.readable()}"
                                )
                            )
                            return@send
                        }

                        // Mode 3 and every value not listed here both fall back to USER_DEFINED.
                        val strategyMode = when (mode) {
                            0 -> StrategyMode.PERFORMANCE_FIRST
                            1 -> StrategyMode.POWERSAVING
                            2 -> StrategyMode.SUPER_POWERSAVING
                            4 -> StrategyMode.PS_POWER_CONSUMPTION
                            5 -> StrategyMode.PS_ALWAYS_RECORDING
                            else -> StrategyMode.USER_DEFINED
                        }

                        val plans = ArrayList<BatteryStrategyPlan>()
                        for (index in 0 until planSize) {
                            // Plan records start at offset 0x0C and are 16 bytes apart. For index
                            // 1 that is offset 28: the from time is bytes 28–31, the to time
                            // 32–35, repeat 36–39 and enabled 40–43.
                            val from = Time(data[0x0C + index * 16], data[0x0D + index * 16], data[0x0E + index * 16], data[0x0F + index * 16])
                            val to = Time(data[0x10 + index * 16], data[0x11 + index * 16], data[0x12 + index * 16], data[0x13 + index * 16])
                            val repeat = Packet.byteArrayToInt_Little(data, 0x14 + index * 16)
                            val enabled = Packet.byteArrayToInt_Little(data, 0x18 + index * 16)

                            // Only an enabled value of exactly 1 counts as true; any other number
                            // means disabled.
                            val plan = BatteryStrategyPlan(from, to, repeat, enabled == 1)
                            plans.add(plan)
                        }

                        val strategy = BatteryStrategy(strategyMode, duration, plans)
                        consumer.accept(Resp.success(strategy))
                    } else {
                        consumer.accept(Resp.error(-1, "data null"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }

    /**
     * Encodes the strategy and sends it. The reply body is not parsed; a success only requires a
     * non-null body of at least 12 bytes.
     */
    fun update(strategy: BatteryStrategy, consumer: Consumer<Ret>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Ret.error(-1, "device not connected"))
            return
        }
        val data = packetStrategy(strategy)
        deviceFacade.instruct
            .create(1164)
            .data(data)
            .send {
                if (it.success) {
                    it.data?.also { resp ->
                        if (resp.size >= 12) {
                            consumer.accept(Ret.success())
                        } else {
                            consumer.accept(Ret.error(-1, "device response with illegal size"))
                        }
                    } ?: consumer.accept(Ret.error(-1, "data null"))
                } else {
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }

    /**
     * Builds the payload that current decodes. The field order below must stay in step with the
     * offsets read there.
     */
    private fun packetStrategy(strategy: BatteryStrategy): ByteArray {
        val planSize = strategy.plans.size
        // Capacity is exact: with two plans, 12 + 32 = 44 bytes. Because the buffer is
        // heap-allocated, array() returns the full backing array.
        val buffer = ByteBuffer.allocate(4 + 4 + 4 + 16 * planSize)
        val mode = Packet.intToByteArray_Little(strategy.mode.value)
        val duration = Packet.intToByteArray_Little(strategy.recordDuration)
        val size = Packet.intToByteArray_Little(planSize)

        buffer.put(mode)
        buffer.put(duration)
        buffer.put(size)

        // Each time is written as hour, minute, second, reserved, which matches the four-byte Time
        // construction in current.
        for (plan in strategy.plans) {
            buffer.put(plan.from.hour)
            buffer.put(plan.from.minute)
            buffer.put(plan.from.second)
            buffer.put(plan.from.reserved)

            buffer.put(plan.to.hour)
            buffer.put(plan.to.minute)
            buffer.put(plan.to.second)
            buffer.put(plan.to.reserved)

            val repeat = Packet.intToByteArray_Little(plan.repeat)
            // The enabled flag goes out as the little-endian int 1 or 0, the form current expects.
            val enable = Packet.intToByteArray_Little(if (plan.enabled) 1 else 0)
            buffer.put(repeat)
            buffer.put(enable)
        }

        return buffer.array()
    }

    /**
     * The defaults describe performance-first mode with no recording duration and no plans.
     */
    data class BatteryStrategy(
        var mode: StrategyMode = StrategyMode.PERFORMANCE_FIRST,
        var recordDuration: Int = 0,
        var plans: List<BatteryStrategyPlan> = ArrayList()
    )

    data class BatteryStrategyPlan(
        var from: Time,
        var to: Time,
        var repeat: Int,
        var enabled: Boolean = false
    )

    /**
     * value is the integer sent on the wire by packetStrategy. The decoding in current maps these
     * same numbers back.
     */
    enum class StrategyMode(val value: Int) {
        PERFORMANCE_FIRST(0),
        POWERSAVING(1),
        SUPER_POWERSAVING(2),
        USER_DEFINED(3),
        PS_POWER_CONSUMPTION(4),
        PS_ALWAYS_RECORDING(5)
    }

    companion object {
        private const val TAG = "BatteryPowerStrategyInstruction_"
    }
}
