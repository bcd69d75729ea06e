/*
 * Reads and writes a device's AI detection settings, a pair of integers named mask and flags, by
 * sending numbered instructions through DeviceFacade. Both methods check the connection first and
 * then report a single result to the consumer, synchronously when the device is disconnected and
 * otherwise from the send callback.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class AiDetectInstruction(private val deviceFacade: DeviceFacade) {

    fun current(consumer: Consumer<Resp<AiDetectStatus>>) {
        if (deviceFacade.connected()) {
            // The query carries a single zero byte as payload, and the reply is read as mask
            // followed by flags.
            deviceFacade.instruct.create(814)
                .data(byteArrayOf(0))
                .send {
                    if (it.success) {
                        val data = it.data
                        if (data != null) {
                            // Needs at least 8 bytes holding two 4-byte little-endian ints; e.g.
                            // 01 00 00 00 03 00 00 00 reads as mask 1 and flags 3, and any extra
                            // bytes are ignored.
                            if (data.size >= 8) {
                                val mask = Packet.byteArrayToInt_Little(data, 0)
                                val flags = Packet.byteArrayToInt_Little(data, 4)
                                consumer.accept(Resp.success(AiDetectStatus(mask, flags)))
                            } else {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            }
                        } else {
                            consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        // Device errors pass through unchanged, using -1 and an empty message when
                        // the code or the message is null.
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    fun update(aiDetectStatus: AiDetectStatus, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The payload is built from the status by AVIOCTRLDEFs.Tcis_AiStatus.parseContent from
            // mask and flags.
            deviceFacade.instruct.create(812)
                .data(AVIOCTRLDEFs.Tcis_AiStatus.parseContent(aiDetectStatus.mask, aiDetectStatus.flags))
                .send {
                    if (it.success) {
                        // Success requires a non-null reply, though its content is never read.
                        if (it.data != null) {
                            consumer.accept(Ret.success())
                        } else {
                            consumer.accept(Ret.error(-1, "data null"))
                        }
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * Plain value holder; mask and flags are passed through exactly as decoded or encoded, with no
     * meaning given to their bits here.
     */
    data class AiDetectStatus(val mask: Int, val flags: Int)

}
