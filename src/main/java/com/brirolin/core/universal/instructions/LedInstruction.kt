/*
 * Queries and sets a device's LED state over the facade's instruction channel. current sends
 * command 1060 and turns the reply into a Boolean, and update sends command 1058 with 1 for on or
 * 0 for off. Both check the connection first and give the consumer exactly one result per call,
 * using the device's error code and message, or -1 and a fixed text.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class LedInstruction(private val deviceFacade: DeviceFacade) {

    fun current(consumer: Consumer<Resp<Boolean>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1060)
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        it.data?.let { byteArray ->
                            if (byteArray.size >= 4) {
                                // Only the exact value 1 counts as on; 0, 2 or any other value
                                // yields false.
                                val status = Packet.byteArrayToInt_Little(byteArray, 0) == 1
                                consumer.accept(Resp.success(status))
                            } else {
                                // 数据异常
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            }
                        } ?: run {
                            // 数据异常
                            consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    fun update(
        on: Boolean,
        consumer: Consumer<Ret>
    ) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1058)
                .data(AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(if (on) 1 else 0))
                .send {
                    if (it.success) {
                        // The reply bytes are never inspected, but a successful reply with null
                        // data is still reported as an error.
                        it.data?.let { dataByteArray ->
                            consumer.accept(Ret.success())
                        } ?: run {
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
}
