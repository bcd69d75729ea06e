/*
 * Reads and sets the device speaker volume. currentVolume sends command 1080 and interprets the
 * reply as an enabled flag, optionally followed by a volume. updateVolume sends the new volume
 * under command 1078 and trusts the transport flag alone. When disconnected, both methods report
 * error -1 to the consumer and then log the message under TAG.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class SpeakerInstruction(
    private val deviceFacade: DeviceFacade
) {

    companion object {
        private const val TAG = "SpeakerInstruction_"
    }

    /**
     * The first reply int acts as an enable flag. Only when it equals 1 is a volume read from
     * offset 4, which requires 8 bytes. Any other flag, 0 included, gives Resp.success(-1), so
     * callers see -1 as a successful result rather than an error. Example: flag 1 with a 6-byte
     * reply is an error, while flag 0 with 4 bytes is success(-1).
     */
    fun currentVolume(consumer: Consumer<Resp<Int>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1080)
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        val data = it.data
                        when {
                            data != null -> {
                                when {
                                    data.size >= 4 -> {
                                        val isVoiceEnabled = Packet.byteArrayToInt_Little(data, 0)
                                        // The size check comes before the read at offset 4, so a
                                        // short reply with the flag set never reads past the
                                        // array.
                                        if (isVoiceEnabled == 1 && data.size < 8) {
                                            consumer.accept(Resp.error(-1, "data size illegal"))
                                        } else if (isVoiceEnabled == 1) {
                                            val volume = Packet.byteArrayToInt_Little(data, 4)
                                            consumer.accept(Resp.success(volume))
                                        } else {
                                            // This branch still returns success; -1 is a value
                                            // here, not an error code.
                                            consumer.accept(Resp.success(-1))
                                        }
                                    }
                                    else -> {
                                        consumer.accept(Resp.error(-1, "data size illegal"))
                                    }
                                }
                            }
                            else -> consumer.accept(Resp.error(-1, "data null"))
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
     * newVolume is encoded as given, with no range check. Any reply bytes are ignored, and the
     * transport's success flag alone decides the result.
     */
    fun updateVolume(newVolume: Int, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1078)
                .data(AVIOCTRLDEFs.Tcis_GetVolumeResp.parseContent(newVolume))
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            val msg = "device not connected"
            // The consumer is notified before the log line is written, so the log does not delay
            // the callback.
            consumer.accept(Ret.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }
}
