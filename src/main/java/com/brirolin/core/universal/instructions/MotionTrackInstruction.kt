/*
 * Reads and sets the device's motion-tracking switch. Both calls check deviceFacade.connected()
 * first and return a -1 error without sending when disconnected. current sends command 32800 with
 * a one-byte placeholder and reads the state from the reply. update sends command 32802 with a 1
 * or 0 built by SMsgAVIoctrlSetMotionTrackerReq. Reply failures carry the reply's code, or -1, and
 * its message, or an empty string.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs

class MotionTrackInstruction(private val deviceFacade: DeviceFacade) {

    enum class Status {
        ON, OFF, UNKNOWN
    }

    fun current(consumer: Consumer<Resp<Status>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(32800)
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        val data = it.data
                        if (data == null) consumer.accept(Resp.error(-1, "data null"))
                        else {
                            if (data.size < 9) consumer.accept(
                                Resp.error(
                                    -1,
                                    "device response with illegal size"
                                )
                            )
                            else {
                                // Byte 8 holds the state, so the reply needs at least 9 bytes. 0
                                // is OFF, 1 is ON, and any other value is reported as UNKNOWN,
                                // still as a success.
                                when (data[8].toInt()) {
                                    0 -> consumer.accept(Resp.success(Status.OFF))
                                    1 -> consumer.accept(Resp.success(Status.ON))
                                    else -> consumer.accept(Resp.success(Status.UNKNOWN))
                                }
                            }
                        }
                    } else {
                        consumer.accept(
                            Resp.error(
                                it.code ?: -1,
                                it.message ?: ""
                            )
                        )
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * UNKNOWN is sent as 0, the same as OFF.
     */
    fun update(status: Status, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(32802)
                .data(
                    AVIOCTRLDEFs.SMsgAVIoctrlSetMotionTrackerReq.parseContent(
                        if (status == Status.ON) 1 else 0
                    )
                )
                .send {
                    // Success requires both a successful reply and a payload of at least 4 bytes.
                    // The payload's contents are not read.
                    if (it.success) {
                        val data = it.data
                        if (data == null) consumer.accept(Ret.error(-1, "data null"))
                        else if (data.size < 4)
                            consumer.accept(Ret.error(-1, "device response with illegal size"))
                        else consumer.accept(Ret.success())
                    } else {
                        consumer.accept(
                            Ret.error(
                                it.code ?: -1,
                                it.message ?: ""
                            )
                        )
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }
}
