/*
 * Reads and sets the enabled state of one device event type over the instruction channel. current
 * sends the encoded event number with instruction 798 and expects an 8-byte reply holding the
 * event and its enabled flag. update sends the event and flag with instruction 796 and only checks
 * that a reply with data arrives. Both report disconnection, transport errors and malformed
 * replies through the consumer instead of throwing.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet

class EventDetectInstruction(
    private val deviceFacade: DeviceFacade
) {

    /**
     * 查询当前事件
     *
     * @param event 事件类型
     */
    fun current(event: Int, consumer: Consumer<Resp<Boolean>>) {

        if (deviceFacade.connected()) {

            val payload = Packet.intToByteArray_Little(event)

            deviceFacade.instruct.create(798)
                .data(payload)
                .send { instructResp ->

                    if (instructResp.success) {
                        // If data is null, the let block is skipped and the elvis branch reports
                        // "data null".
                        instructResp.data?.let { data ->
                            // 4+4 传递event（4字节）、操作action（4字节）
                            val dataSize = data.size
                            // Replies shorter than 8 bytes are rejected before reading, since the
                            // ints are read at offsets 0 and 4; bytes beyond the eighth are
                            // ignored.
                            if (dataSize < 8) {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                                return@send
                            }
                            val retEvent = Packet.byteArrayToInt_Little(data, 0)
                            val retEnabled = Packet.byteArrayToInt_Little(data, 4)
                            // The echoed event must match the request. A reply for a different
                            // event, such as one from an earlier current call still in flight, is
                            // reported as an error instead of being taken as this event's state.
                            if (retEvent == event) {
                                // Only the value 1 counts as enabled; 0 or any other value yields
                                // false.
                                consumer.accept(Resp.success(retEnabled == 1))
                            } else {
                                consumer.accept(
                                    Resp.error(
                                        -1, "not target event (make sure you request new event AFTER PREVIOUS REQUEST DONE.)"
                                    )
                                )
                            }
                        }
                            ?: consumer.accept(Resp.error(-1, "data null"))
                    } else {
                        consumer.accept(Resp.error(instructResp.code ?: -1, instructResp.message ?: ""))
                    }

                }

        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
        }
    }

    /**
     * 修改事件
     *
     * @param event 事件类型
     * @param enable 是否启用
     *
     */
    fun update(event: Int, enable: Boolean, consumer: Consumer<Ret>) {

        if (deviceFacade.connected()) {

            // Bytes 0–3 hold the event and bytes 4–7 the flag, 1 to enable and 0 to disable, which
            // is the same layout current reads from its reply.
            val payload = ByteArray(8) // 4+4 传递event（4字节）、操作action（4字节）

            val eBytes = Packet.intToByteArray_Little(event)
            val sBytes = Packet.intToByteArray_Little(if (enable) 1 else 0)

            // Exactly 4 bytes are copied from each encoded int, so each encoding must be at least
            // 4 bytes long.
            System.arraycopy(eBytes, 0, payload, 0, 4)
            System.arraycopy(sBytes, 0, payload, 4, 4)

            deviceFacade.instruct.create(796)
                .data(payload)
                .send { instructResp ->

                    if (instructResp.success) {
                        // Success needs a non-null reply body, but its contents are not inspected.
                        instructResp.data?.let { data ->
                            consumer.accept(Ret.success())
                        }
                            ?: consumer.accept(Ret.error(-1, "data null"))
                    } else {
                        consumer.accept(Ret.error(instructResp.code ?: -1, instructResp.message ?: ""))
                    }

                }

        } else {
            val msg = "device not connected"
            consumer.accept(Ret.error(-1, msg))
        }
    }

}
