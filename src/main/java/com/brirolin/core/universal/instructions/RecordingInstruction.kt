/*
 * Reads and writes a device's recording mode and picture quality through the device facade's
 * instruction builder. Each method first checks the facade's connection, then creates an
 * instruction by numeric command, attaches an encoded payload and sends it. The send callback
 * turns the raw reply bytes into a Resp or Ret for the consumer. Each branch ends in a single
 * consumer.accept call, including the disconnected case, which never builds an instruction.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class RecordingInstruction(
    private val deviceFacade: DeviceFacade
) {

    private companion object {
        private const val TAG = "RecordingInstruction_"
    }

    /**
     * Decodes the reply by fixed offsets: the mode int spans bytes 4 to 7 and quality is byte 8,
     * hence the 9-byte minimum. Example: a reply with 2 at offset 4 and 1 at offset 8 yields
     * RecordingConfigure(FULL_TIME, SD). Unmapped numbers become UNKNOWN rather than an error.
     */
    fun current(consumer: Consumer<Resp<RecordingConfigure>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(786)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0))
                .send {
                    if (it.success) {
                        val data = it.data
                        when {
                            data != null -> {
                                when {
                                    data.size >= 9 -> {
                                        // mode: little-endian int at offset 4, quality: single byte at offset 8
                                        val modeValue = Packet.byteArrayToInt_Little(data, 4)
                                        // A Kotlin Byte is signed, so toInt gives -128..127; any
                                        // value except 0 or 1, negatives included, falls to
                                        // Quality.UNKNOWN.
                                        val qualityValue = data[8].toInt()
                                        val mode = when (modeValue) {
                                            0 -> Mode.OFF
                                            1 -> Mode.ALARM
                                            2 -> Mode.FULL_TIME
                                            3 -> Mode.AUTO
                                            else -> Mode.UNKNOWN
                                        }
                                        val quality = when (qualityValue) {
                                            0 -> Quality.HD
                                            1 -> Quality.SD
                                            else -> Quality.UNKNOWN
                                        }
                                        consumer.accept(Resp.success(RecordingConfigure(mode, quality)))
                                    }
                                    else -> {
                                        // For example, an 8-byte reply lacks the quality byte and
                                        // ends here with code -1.
                                        consumer.accept(Resp.error(-1, "device response with illegal size"))
                                    }
                                }
                            }
                            else -> consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        // Transport failures pass through their own code and message, falling back
                        // to -1 and an empty string when either is null.
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * Encodes the enums with the inverse of current's mapping, except that UNKNOWN has no wire
     * value of its own: mode UNKNOWN sends 0 like OFF, and quality UNKNOWN sends 1 like SD.
     */
    fun update(mode: Mode, quality: Quality, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            val nMode = when (mode) {
                Mode.OFF -> 0
                Mode.ALARM -> 1
                Mode.FULL_TIME -> 2
                Mode.AUTO -> 3
                Mode.UNKNOWN -> 0
            }
            val nDefinition = when (quality) {
                Quality.SD -> 1
                Quality.HD -> 0
                Quality.UNKNOWN -> 1
            }
            deviceFacade.instruct.create(784)
                .data(
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
                        0,
                        nMode,
                        nDefinition.toByte()
                    )
                )
                .send {
                    if (it.success) {
                        val data = it.data
                        when {
                            data != null -> {
                                when {
                                    data.size >= 4 -> {
                                        // Only byte 3 of the reply is inspected; zero means the
                                        // device accepted the change. For example, a reply of [0,
                                        // 0, 0, 5] reports "device told error".
                                        val ioctrlResult = data[3].toInt()
                                        if (ioctrlResult == 0) {
                                            consumer.accept(Ret.success())
                                        } else {
                                            consumer.accept(Ret.error(-1, "device told error"))
                                        }
                                    }
                                    else -> {
                                        consumer.accept(Ret.error(-1, "device response with illegal size"))
                                    }
                                }
                            }
                            else -> consumer.accept(Ret.error(-1, "data null"))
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
     * Either field can be UNKNOWN when the device reports a number outside the known mappings.
     */
    data class RecordingConfigure(val mode: Mode, val quality: Quality)

    /**
     * The wire numbers come from explicit when branches, not ordinals, so reordering these
     * constants does not change what is sent or decoded.
     */
    enum class Mode {
        OFF,
        ALARM,
        FULL_TIME,
        AUTO,
        UNKNOWN
    }

    /**
     * On the wire HD is 0 and SD is 1; the declaration order plays no part in that mapping.
     */
    enum class Quality {
        HD,
        SD,
        UNKNOWN
    }

}
