/*
 * Queries the device's battery state with command 1062 and decodes the reply payload into a
 * Battery for the caller's Consumer, returning error -1 when the device is offline or the payload
 * is missing or too short.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet

// 电池电量相关指令
class BatteryLevelInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * A value of -1 in any field means the reply did not supply it.
     */
    data class Battery(
        val mode: Int = -1,
        val level: Int = -1,
        val low: Int = -1
    )

    /**
     * 获取当前电池电量
     */
    fun current(consumer: Consumer<Resp<Battery>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1062)
                .data(ByteArray(1))
                .send { resp ->

                    if (resp.success) {
                        resp.data?.let { data ->
                            var mode = -1
                            // The layout is little-endian ints: mode at byte 0, level at byte 4
                            // and an optional low value at byte 8. For example, an 8-byte reply
                            // yields Battery(mode, level, -1), while a reply shorter than 8 bytes
                            // is rejected.
                            if (data.size >= 8) {
                                mode = Packet.byteArrayToInt_Little(data, 0)
                                val level = Packet.byteArrayToInt_Little(data, 4)
                                var low = -1
                                if (data.size >= 12) {
                                    low = Packet.byteArrayToInt_Little(data, 8)
                                }
                                consumer.accept(Resp.success(Battery(mode, level, low)))
                            } else {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            }
                            // Returning here keeps the "data null" error from also reaching the
                            // consumer after a payload was handled.
                            return@send
                        }
                        consumer.accept(Resp.error(-1, "data null"))
                        return@send
                    }
                    // Unlike BasicInstruction, a missing failure message falls back to an empty
                    // string.
                    consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
        }
    }

}
