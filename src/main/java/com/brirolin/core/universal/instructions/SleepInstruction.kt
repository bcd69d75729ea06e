/*
 * Reads and sets the device's awake time in seconds. currentAwakeTime uses command 1068 and
 * decodes one int. updateAwakeTime uses command 1066 with the seconds value encoded in the
 * payload. Both methods report a disconnected facade as error -1 without sending anything.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class SleepInstruction(
    private val deviceFacade: DeviceFacade
) {

    /**
     * Uses nested ifs instead of when, but the outcomes match the other instructions. A reply of
     * at least 4 bytes gives the int at offset 0, a shorter one is a size error, and a null one is
     * "data null".
     */
    fun currentAwakeTime(consumer: Consumer<Resp<Int>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1068)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0))
                .send {
                    if (it.success) {
                        val data = it.data
                        if (data != null) {
                            if (data.size >= 4) {
                                val maxAwakeTime = Packet.byteArrayToInt_Little(data, 0)
                                consumer.accept(Resp.success(maxAwakeTime))
                            } else {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            }
                        } else {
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

    /**
     * awakeTimeSecond is encoded without validation. The result depends only on the transport's
     * success flag, because the reply bytes are not read at all.
     */
    fun updateAwakeTime(awakeTimeSecond: Int, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1066)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlGetMaxAwakeTimeReq.parseContent(awakeTimeSecond))
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            // The connection is checked before any payload is built, so nothing is encoded when
            // offline.
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }
}
