/*
 * Reads and writes a preset point number paired with an idle time using DeviceFacade commands.
 * current sends an 8-byte zero payload and parses the fields from a reply of at least 12 bytes.
 * update encodes the same layout and reports only success or failure. Each method checks
 * connected() first and answers through the given Consumer.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet

class WatchPointInstruction(private val deviceFacade: DeviceFacade) {

    fun current(consumer: Consumer<Resp<WatchPoint>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1112)
                .data(ByteArray(8))
                .send {
                    if (it.success) {
                        it.data?.let { response ->
                            // layout: channel (4) | preset point number (4) | idle time (4)
                            if (response.size >= 12) {
                                val presetPointNum = Packet.byteArrayToInt_Little(response, 4)
                                val idleTime = Packet.byteArrayToInt_Little(response, 8)
                                consumer.accept(Resp.success(WatchPoint(presetPointNum, idleTime)))
                            } else {
                                consumer.accept(
                                    Resp.error(
                                        -1,
                                        "device response with illegal size: ${response.readable()}"
                                    )
                                )
                            }
                        } ?: consumer.accept(Resp.error(-1, "data null"))
                    } else {
                        // A failed send passes the response code through, or -1 if it is null,
                        // with an empty message when none is given.
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
        }
    }

    fun update(watchPoint: WatchPoint, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The payload mirrors the layout current() reads: channel fixed at 0 in bytes 0–3,
            // then preset point number in bytes 4–7 and idle time in bytes 8–11. For example,
            // preset 3 fills offsets 4–7 with that value.
            val data = ByteArray(12)
            val channel = Packet.intToByteArray_Little(0)
            val presetPointNum = Packet.intToByteArray_Little(watchPoint.presetPointNum)
            val idleTime = Packet.intToByteArray_Little(watchPoint.idleTime)
            System.arraycopy(channel, 0, data, 0, 4)
            System.arraycopy(presetPointNum, 0, data, 4, 4)
            System.arraycopy(idleTime, 0, data, 8, 4)
            deviceFacade.instruct
                .create(1110)
                .data(data)
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
        }
    }

    /**
     * Both fields round-trip: current() reads them from offsets 4 and 8, and update() writes them
     * back there.
     */
    data class WatchPoint(val presetPointNum: Int, val idleTime: Int)
}
