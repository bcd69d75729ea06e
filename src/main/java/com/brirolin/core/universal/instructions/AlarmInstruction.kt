/*
 * Turns a device's command channel into buzzer and alarm-tone operations. Each operation reports
 * through a callback that receives a Resp or Ret. Every method checks deviceFacade.connected()
 * first and reports error -1 without sending if the device is offline. Otherwise it builds a
 * command from a numeric code with deviceFacade.instruct.create, attaches a payload, sends it and
 * maps the asynchronous reply. Replies that carry data are checked for null and for a minimum
 * length before little-endian fields are read from fixed offsets. The methods share no state and
 * need no call order.
 */
package com.brirolin.core.universal.instructions

import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.AlarmUtil
import com.tg.appcommon.android.Packet

/**
 * Holds only the facade and checks the connection on every call, so one instance can serve any
 * number of requests.
 */
class AlarmInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * 获取当前蜂鸣器状态
     *
     */
    fun currentBuzzerStatus(consumer: Consumer<Resp<Boolean>>) {
        // The offline branch runs synchronously, so the consumer may be called before this method
        // returns; on the send path it is called from the reply callback instead.
        if (deviceFacade.connected()) {
            // Sends an 8-byte zero payload; the state comes back in the reply byte at index 4.
            deviceFacade.instruct.create(32822)
                .data(ByteArray(8))
                .send {
                    if (it.success) {
                        val byteArray = it.data
                        if (byteArray != null) {
                            // The reply needs at least 5 bytes so that index 4 exists; a 4-byte
                            // reply is rejected instead of throwing. The status is true only when
                            // that byte is exactly 1, so 0 or 2 both give false.
                            if (byteArray.size > 4) {
                                val status = byteArray[4].toInt() == 1
                                consumer.accept(Resp.success(status))
                            } else {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            }
                        } else {
                            consumer.accept(Resp.error(-1, "data null"))
                        }
                    } else {
                        // When the reply leaves code or message null, they fall back to -1 and an
                        // empty string; the other methods use the same mapping.
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * 更新蜂鸣器状态
     */
    fun updateBuzzerStatus(on: Boolean, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The payload is built by Tcis_SetBuzzerReq.parseContent, with 1 for on and 0 for off.
            deviceFacade.instruct.create(32824)
                .data(AVIOCTRLDEFs.Tcis_SetBuzzerReq.parseContent(if (on) 1 else 0))
                .send {
                    if (it.success) {
                        val byteArray = it.data
                        if (byteArray != null) {
                            // Four bytes are enough here because only the int at offsets 0 to 3 is
                            // read.
                            if (byteArray.size >= 4) {
                                val status =
                                    Packet.byteArrayToInt_Little(byteArray, 0) //0: 设置成功 其他: 设置不成功
                                // Any nonzero status, such as 1 or -1, becomes the generic error
                                // -1, and the device's own value is not passed on.
                                if (status == 0) {
                                    consumer.accept(Ret.success())
                                } else {
                                    consumer.accept(Ret.error(-1, "set buzzer failed"))
                                }
                            } else {
                                consumer.accept(
                                    Ret.error(
                                        -1,
                                        "device response with illegal size"
                                    )
                                )
                            }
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
     * 播放蜂鸣器
     */
    fun playBuzzer(consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // The callback only checks success and reads no reply data, so success carries no
            // device payload.
            deviceFacade.instruct.create(1056)
                .ignoreResponse()
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * 更改报警声音
     *
     * @param id          报警id
     * @param fileFormat  报警文件数据格式
     * @param audioCodec  报警编码格式
     * @param content     报警声音数据
     */
    fun updateAlarmTone(
        id: Int,
        type: Short,
        fileFormat: Int,
        audioCodec: Int,
        content: ByteArray?,
        consumer: Consumer<Ret>
    ) {
        if (deviceFacade.connected()) {
            // The payload packs all five arguments through Tcis_SetAlarmTone_Req.parseContent.
            // Content may be null and is handed on as it is; the reply data is never inspected.
            deviceFacade.instruct.create(
                1054
            ).data(AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(id, type, fileFormat, audioCodec, content))
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * 支持的音频格式
     */
    fun supportedAudioFormat(consumer: Consumer<Resp<SupportedAudioFormat>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(
                1052
            ).data(ByteArray(1))
                .send {
                    if (it.success) {
                        val respBytes = it.data
                        if (respBytes != null) {
                            // 32 bytes are required because the last field is a 4-byte int at
                            // offset 28. The layout is: sample rate at 0 to 1, bits at 2, channels
                            // at 3, format count at 4 to 7, format ids at 8 to 15, codec count at
                            // 16 to 19, codec ids at 20 to 27, and the current tone id at 28 to
                            // 31.
                            if (respBytes.size >= 32) {
                                val supportedAudioFormat = SupportedAudioFormat()
                                // 每秒采样率 16位
                                val samplePerSecs: Int =
                                    Packet.byteArrayToShort_Little(respBytes, 0).toInt() and 0xFFFF

                                // 每个样本的位数 8位
                                val bitsPerSample: Int = respBytes[2].toInt() and 0xFF
                                // 音频通道的数目 8位
                                val channelsSize: Int = respBytes[3].toInt() and 0xFF
                                // 支持的文件格式的数量 32位
                                val nExpectedFileFormats = Packet.byteArrayToInt_Little(respBytes, 4)

                                // 支持数据格式 8字节
                                val expectedFileFormats = ByteArray(8)
                                val strExpectedFileFormats: Int =
                                    expectedFileFormats[0].toInt() and 0xFF
                                val strFormats = StringBuilder()
                                // Copies the format ids, bytes 8 to 15, into their own 8-slot
                                // buffer.
                                System.arraycopy(respBytes, 8, expectedFileFormats, 0, expectedFileFormats.size)
                                // The loop is bounded by both the reported count and the 8 slots.
                                // A count of 20 reads only 8 ids, and a count of zero or below
                                // reads none.
                                for (i in 0 until minOf(nExpectedFileFormats, expectedFileFormats.size)) {
                                    val format: String =
                                        AlarmUtil.getFileFormat(expectedFileFormats[i].toInt())
                                    // Ids for which AlarmUtil returns empty text are left out of
                                    // the comma-joined list.
                                    if (!TextUtils.isEmpty(format)) {
                                        if (i > 0) {
                                            strFormats.append(",")
                                        }
                                        strFormats.append(format)
                                    }
                                }

                                // 支持编码器的数量
                                val nSupportedAudioCodecs: Int =
                                    Packet.byteArrayToInt_Little(respBytes, 16)

                                // 支持的音频编码 8字节
                                val supportedAudioCodecs = ByteArray(8)
                                // Codec ids occupy bytes 20 to 27 and are bounded by the codec
                                // count at offset 16, the same way the formats are.
                                System.arraycopy(
                                    respBytes,
                                    20,
                                    supportedAudioCodecs,
                                    0,
                                    supportedAudioCodecs.size
                                )
                                val strSupportedAudioCodecs: Int =
                                    supportedAudioCodecs[0].toInt() and 0xFF
                                val formatCodes = StringBuilder()
                                for (j in 0 until minOf(nSupportedAudioCodecs, supportedAudioCodecs.size)) {
                                    val code: Int = supportedAudioCodecs[j].toInt()
                                    // When AlarmUtil has no name for a codec, its unsigned byte
                                    // value is used instead, so byte 0x8A becomes "138". Every
                                    // codec inside the count therefore appears in the list.
                                    var strCode: String? = AlarmUtil.getAudioCodecs(code)
                                    if (TextUtils.isEmpty(strCode)) {
                                        strCode = (code and 0xff).toString()
                                    }
                                    if (!TextUtils.isEmpty(strCode)) {
                                        if (j > 0) {
                                            formatCodes.append(",")
                                        }
                                        formatCodes.append(strCode)
                                    }
                                }

                                // 当前警告 id 32位
                                val currentAlarmToneId: Int =
                                    Packet.byteArrayToInt_Little(respBytes, 28)
                                supportedAudioFormat.supportedAudioCodecs = formatCodes.toString()
                                supportedAudioFormat.expectedFileFormats = strFormats.toString()
                                // The sample rate was widened as unsigned, so bytes 0x80 0xBB read
                                // little-endian give 48000 rather than a negative short.
                                supportedAudioFormat.samplePerSecs = samplePerSecs
                                supportedAudioFormat.bitsPerSample = bitsPerSample
                                supportedAudioFormat.channelsSize = channelsSize
                                supportedAudioFormat.currentAlarmToneId = currentAlarmToneId
                                consumer.accept(Resp.success(supportedAudioFormat))
                            } else {
                                consumer.accept(Resp.error(-1, "wrong data size from device"))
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
     * Result holder for supportedAudioFormat, which sets all six fields before delivering it. The
     * two string fields hold comma-joined names or numbers.
     */
    data class SupportedAudioFormat(
        /**
         * 采样率
         */
        var samplePerSecs: Int? = 0,

        /**
         * 单个采样的位数
         */
        var bitsPerSample: Int? = 0,

        /**
         * 音频通道数
         */
        var channelsSize: Int? = 0,

        /**
         * 支持的文件格式
         */
        var expectedFileFormats: String? = "",

        /**
         * 支持的音频编码
         */
        var supportedAudioCodecs: String? = "",

        /**
         * 当前报警音id
         */
        var currentAlarmToneId: Int? = 0,
    )
}
