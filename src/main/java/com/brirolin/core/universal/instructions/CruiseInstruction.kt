/*
 * Wraps a device's cruise-track commands in callback methods that report a single result through a
 * Consumer. ability and all send command 1142 with a little-endian selector (1 or 0) and decode
 * little-endian reply fields starting at byte 4. all also walks a variable-length list of track
 * records, whose size depends on whether tracks carry a 32-byte name. update and delete share
 * updateInternal, which builds one such record behind a 12-byte header and sends it as command
 * 1140. auto and select hand off to PtzInstruction long commands without checking the connection
 * first.
 */
package com.brirolin.core.universal.instructions

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.CustomInputStream
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

/**
 * Keeps no state besides the DeviceFacade: each call creates its own instruction op, so calls do
 * not depend on each other's order.
 */
class CruiseInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * Result of all(): the header's track type, stay and active values, plus the parsed tracks.
     * all() always passes a non-null list, which is empty when the count is zero or no complete
     * record fits.
     */
    data class CruiseTrackResp(
        val type: TrackType,
        val stay: Int,
        val active: Int,
        val array: List<Track>?
    )

    /**
     * One track record as read by all() and written by updateInternal. index and every preset
     * point travel as 16-bit little-endian shorts, so toShort truncates larger Int values on send.
     * name is only written for BY_INDEX, and its UTF-8 form may not exceed 32 bytes.
     */
    data class Track(
        val type: TrackType,
        val index: Short,
        val presetPointArray: List<Int>,
        val name: String = ""
    )

    /**
     * Maps to wire value 1 (BY_INDEX) and 2 (BY_INDEX_NO_NAME), both in toTrackType and in
     * updateInternal's header.
     */
    enum class TrackType {
        /**
         * 通过指定轨道索引来选择轨道， 轨道有名称。
         */
        BY_INDEX,

        /**
         * 通过指定轨道索引来选择轨道， 轨道无名称。
         */
        BY_INDEX_NO_NAME
    }


    /**
     * Decoded from the ability reply: max from bytes 4-5 and type from bytes 6-7.
     */
    data class Ability(
        val max: Int,
        val type: TrackType
    )

    /**
     * Sends selector 1 and reports an Ability. When connected, the consumer runs inside the send
     * callback; when disconnected, it runs at once with error code -1 and nothing is sent.
     */
    @SuppressLint("LongLogTag")
    fun ability(consumer: Consumer<Resp<Ability>>) {
        TGLog.i(TAG, "[ability] ...")
        if (deviceFacade.connected()) {
            var op = deviceFacade.instruct.create(1142)
            op.data(
                Packet.intToByteArray_Little(1)
            ).send { response ->
                TGLog.i(TAG, "[ability][response] $response")
                if (response.success) {
                    val size = response.data?.size ?: 0
                    TGLog.i(TAG, "[ability][response][success] dataSize = $size")
                    // Needs the 4 skipped leading bytes plus two shorts, so at least 8 bytes. For
                    // example, a 6-byte reply takes the else branch and reports "illegal data size
                    // 6".
                    if (size >= 4 + 2 + 2) {
                        val data = response.data
                        data?.let {
                            val max = Packet.byteArrayToShort_Little(data, 4)
                            val type = Packet.byteArrayToShort_Little(data, 6)
                            // toTrackType throws for any type other than 1 or 2; the exception
                            // leaves the callback before consumer.accept is reached.
                            val trackType = toTrackType(type.toInt())
                            TGLog.i(TAG, "[ability][response] max = $max")
                            TGLog.i(TAG, "[ability][response] type = $type")
                            val ability = Ability(max.toInt(), trackType)
                            TGLog.i(TAG, "[ability][response] success : $ability")
                            consumer.accept(Resp.success(ability))
                        }
                    } else {
                        val msg = "device response with illegal data size $size"
                        TGLog.i(TAG, "[all][response][error] $msg")
                        consumer.accept(Resp.error(-1, msg))
                    }
                } else {
                    // A missing response code becomes -1 and a missing message becomes "Unknown
                    // Error", the same fallbacks all() and updateInternal use.
                    val result: Resp<Ability> =
                        Resp.error(response.code ?: -1, response.message ?: "Unknown Error")
                    TGLog.i(TAG, "[ability][response][error] $result")
                    consumer.accept(result)
                }
            }
            TGLog.i(TAG, "[ability] Sent")
        } else {
            val msg = "device not connected"
            TGLog.i(TAG, "[ability] $msg")
            consumer.accept(Resp.error(-1, msg))
        }
    }


    /**
     * Sends selector 0 and decodes the whole track list. Header: bytes 0-3 skipped, then type at
     * 4, count at 6, stay at 8, active at 10; track records start at byte 12.
     */
    @SuppressLint("LongLogTag")
    fun all(consumer: Consumer<Resp<CruiseTrackResp>>) {
        TGLog.i(TAG, "[all] ")
        if (deviceFacade.connected()) {
            val op = deviceFacade.instruct.create(1142)
            op.data(Packet.intToByteArray_Little(0)).send { response ->
                TGLog.i(TAG, "[all][response] $response")
                if (response.success) {
                    val size = response.data?.size ?: 0
                    // The 12-byte header must be complete before any field is read; shorter
                    // replies are reported as errors.
                    if (size >= 4 + 2 + 2 + 2 + 2) {
                        val data = response.data
                        data?.let {
                            TGLog.i(TAG, "[all][response] ${data.readable()}")
                            val type = Packet.byteArrayToShort_Little(data, 4)
                            val count = Packet.byteArrayToShort_Little(data, 6)
                            val stay = Packet.byteArrayToShort_Little(data, 8)
                            val active = Packet.byteArrayToShort_Little(data, 10)

                            val trackType = toTrackType(type.toInt())

                            TGLog.i(TAG, "[all][response]  |__ count = $count")
                            TGLog.i(TAG, "[all][response]  |__ type = $type ($trackType)")
                            TGLog.i(TAG, "[all][response]  |__ stay = $stay")
                            TGLog.i(TAG, "[all][response]  |__ active = $active")

                            var trackArray: MutableList<Track> = ArrayList()
                            // count only decides whether parsing starts. The loop itself runs
                            // until the data is used up or a record is incomplete, not for count
                            // iterations.
                            if (count > 0) {
                                TGLog.i(TAG, "[all][response]  |__ track array")
                                var index = 4 + 2 + 2 + 2 + 2
                                while (index < data.size) {
                                    // Named tracks start with a 32-byte name field; unnamed tracks
                                    // start directly with the index.
                                    val nameSize = if (trackType == TrackType.BY_INDEX_NO_NAME) {
                                        0
                                    } else {
                                        32
                                    }
                                    // preset point count follows the name, index and action fields
                                    val countOffset = index + nameSize + 2 + 2
                                    // Stops if the preset-point count short at countOffset would
                                    // run past the end of the data.
                                    if (countOffset + 2 > data.size) {
                                        TGLog.i(
                                            TAG,
                                            "[all][response]    |__ incomplete track at $index"
                                        )
                                        break
                                    }
                                    val bytes =
                                        Packet.byteArrayToShort_Little(
                                            data,
                                            countOffset
                                        )

                                    // Full record length. For example, BY_INDEX with 3 preset
                                    // points gives 32+2+2+2+3*2 = 44 bytes; BY_INDEX_NO_NAME with
                                    // 3 points gives 12.
                                    val itemCount = nameSize + 2 + 2 + 2 + bytes * 2
                                    // A negative count (high bit set in the signed short) or a
                                    // record longer than the remaining bytes ends the loop. Tracks
                                    // parsed so far are kept and the reply is still reported as
                                    // success.
                                    if (bytes < 0 || itemCount > data.size - index) {
                                        TGLog.i(
                                            TAG,
                                            "[all][response]    |__ incomplete track at $index , need $itemCount"
                                        )
                                        break
                                    }
                                    // Copies the record into its own array so the reader and the
                                    // offsets below can start at 0.
                                    var tmpArray = ByteArray(itemCount)
                                    System.arraycopy(data, index, tmpArray, 0, tmpArray.size)
                                    TGLog.i(
                                        TAG,
                                        "[all][response]    |__ from $index , copy ${itemCount}"
                                    )
                                    TGLog.i(
                                        TAG,
                                        "[all][response]    |__ ${tmpArray.readable()}"
                                    )


                                    // Logs the name bytes up to the first zero byte, decoded as
                                    // UTF-8.
                                    if ((nameSize > 0)) {
                                        if (tmpArray.size >= nameSize) {
                                            var len = 0
                                            for (i in 0..<nameSize) {
                                                if (tmpArray[i].toInt() != 0) {
                                                    len++
                                                } else {
                                                    break
                                                }
                                            }
                                            var nameByteArray = ByteArray(len)
                                            System.arraycopy(
                                                tmpArray,
                                                0,
                                                nameByteArray,
                                                0,
                                                nameByteArray.size
                                            )
                                            var name = String(nameByteArray, Charsets.UTF_8)
                                            TGLog.i(
                                                TAG,
                                                "[all][response]      |__ realName $name"
                                            )
                                        }
                                    }

                                    // Reads fields in record order: the 32-byte name (only when
                                    // present), then index, action and preset-point count as
                                    // unsigned shorts. The points are then read straight from
                                    // tmpArray at offset nameSize+6.
                                    val customInputStream = CustomInputStream.InputStream(tmpArray)
                                    val name =
                                        if (nameSize == 0) "" else customInputStream.getString(32)
                                    val trackIndex = customInputStream.getUShort()
                                    val actionType = customInputStream.getUShort()
                                    val pspCount = customInputStream.getUShort()
                                    val pspArray: MutableList<Int> = ArrayList()
                                    if (pspCount > 0) {
                                        // The bound comes from the same field already checked at
                                        // 145 against the record length, so every read at
                                        // nameSize+6+i*2 stays inside tmpArray.
                                        for (i in 0..<pspCount) {
                                            val psp =
                                                Packet.byteArrayToShort_Little(
                                                    tmpArray,
                                                    (nameSize + 2 + 2 + 2) + i * 2
                                                )
                                            pspArray.add(psp.toInt())
                                        }
                                    }

                                    TGLog.i(TAG, "[all][response]      |__  name = $name")
                                    TGLog.i(TAG, "[all][response]      |__  index = $trackIndex")
                                    TGLog.i(TAG, "[all][response]      |__  action = $actionType")
                                    TGLog.i(TAG, "[all][response]      |__  pspCount = $pspCount")
                                    TGLog.i(TAG, "[all][response]      |__  pspArray = $pspArray")
                                    // actionType is only logged; the Track keeps the header's
                                    // type, the index narrowed to Short, and the preset points.
                                    val track = Track(trackType, trackIndex.toShort(), pspArray, name)
                                    trackArray.add(track)
                                    // Moves to the next record; itemCount is always at least 6, so
                                    // the loop advances every pass.
                                    index += itemCount
                                }
                            }
                            // Reached after every loop exit, including an early break on an
                            // incomplete record.
                            consumer.accept(
                                Resp.success(
                                    CruiseTrackResp(
                                        trackType,
                                        stay.toInt(),
                                        active.toInt(),
                                        trackArray
                                    )
                                )
                            )
                        }
                    } else {
                        val msg = "device response with illegal data size $size"
                        TGLog.i(TAG, "[all][response] $msg")
                        consumer.accept(Resp.error(-1, msg))
                    }
                } else {
                    consumer.accept(
                        Resp.error(
                            response.code ?: -1,
                            response.message ?: "Unknown Error"
                        )
                    )
                }
            }
            TGLog.i(TAG, "[all] sent")
        } else {
            val msg = "device not connected"
            TGLog.i(TAG, "[all] $msg")
            consumer.accept(Resp.error(-1, msg))
        }
    }

    /**
     * 更新自主轨道内的一个项目
     *
     * @param track 轨道实例
     * @param stay 停留时间
     */
    fun update(track: Track, stay: Int, consumer: Consumer<Ret>) {
        // Writes the record with action 0 and the given stay value.
        updateInternal(false, track, stay, consumer)
    }

    /**
     * 删除自主轨道内的一个项目
     *
     * @param track 轨道实例
     */
    fun delete(track: Track, consumer: Consumer<Ret>) {
        // Writes the record with action 1 and stay 0.
        updateInternal(true, track, 0, consumer)
    }


    /**
     * 自循环
     *
     */
    @SuppressLint("LongLogTag")
    fun auto(consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[auto]")
        // Long PTZ command 9; the Ret from PtzInstruction is passed through unchanged.
        PtzInstruction(deviceFacade).sendPtzLongCmd(9) {
            ret: Ret ->
            TGLog.i(TAG, "[auto][resp] ret = $ret")
            consumer.accept(ret)
        }
    }


    /**
     * 指定索引选择进入自主轨道
     *
     * @param index 轨道索引
     */
    @SuppressLint("LongLogTag")
    fun select(index: Int, consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[select] index = $index")
        // Long PTZ command 10 with arguments 0 and the index; the Ret is forwarded as is.
        PtzInstruction(deviceFacade).sendPtzLongCmd(
            10,
            0,
            index
        ) { ret: Ret ->
            TGLog.i(TAG, "[select][resp] ret = $ret")
            consumer.accept(ret)
        }
    }


    /**
     * Builds one track record laid out the way all() parses it, prefixes a 12-byte header, and
     * sends both as command 1140. Success or failure is reported as a Ret.
     */
    @SuppressLint("LongLogTag")
    private fun updateInternal(delete: Boolean, track: Track, stay: Int, consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[update] ...")
        TGLog.i(TAG, "[update] delete = $delete")
        TGLog.i(TAG, "[update] track = $track")
        if (deviceFacade.connected()) {
            val nameSize =
                if (track.type == TrackType.BY_INDEX_NO_NAME) 0 else 32

            // Record size, for example: a BY_INDEX track with 2 preset points gives 32+2+2+2+4 =
            // 42 bytes, so dataTotalSize below is 54.
            val totalSize = nameSize + 2 + 2 + 2 + track.presetPointArray.size * 2

            // name + index + action + pspCount + pspArray
            var bytes: ByteArray = ByteArray(totalSize)

            val indexBytes = Packet.shortToByteArray_Little(track.index)
            // The action field is 1 for delete and 0 for update; all() reads this same field as
            // actionType.
            val actionBytes = Packet.shortToByteArray_Little((if (delete) 1 else 0).toShort())
            val pspCountBytes = Packet.shortToByteArray_Little(track.presetPointArray.size.toShort())
            val pspListBytes = ByteArray(track.presetPointArray.size * 2)

            // Each point is narrowed to a short and stored little-endian at byte i*2.
            for (i in track.presetPointArray.indices) {
                val pspBytes =
                    Packet.shortToByteArray_Little(track.presetPointArray[i].toShort())
                System.arraycopy(pspBytes, 0, pspListBytes, i * 2, pspBytes.size)
            }


            // The name is copied into a zero-filled 32-byte field. A UTF-8 form longer than 32
            // bytes throws IllegalArgumentException on the caller's thread before anything is
            // sent, and the consumer is not called.
            if (nameSize > 0) {
                val nameBytes = ByteArray(32)
                if (!TextUtils.isEmpty(track.name)) {
                    val bytesName = track.name.toByteArray(Charsets.UTF_8)
                    if (bytesName.size <= 32) {
                        System.arraycopy(bytesName, 0, nameBytes, 0, bytesName.size)
                    } else {
                        throw IllegalArgumentException("The maximum bytes length of \"name\" is 32, which is " + bytesName.size)
                    }
                }
                TGLog.i(TAG, "[updateInternal] nameBytes \u00a5" + nameBytes.readable())
                System.arraycopy(nameBytes, 0, bytes, 0, nameBytes.size)
            }

            // Record layout: name at 0, index at nameSize, action at nameSize+2, count at
            // nameSize+4, points from nameSize+6. These are the same offsets all() uses when
            // reading.
            System.arraycopy(indexBytes, 0, bytes, 0 + nameSize, indexBytes.size)
            System.arraycopy(actionBytes, 0, bytes, 2 + nameSize, actionBytes.size)
            System.arraycopy(pspCountBytes, 0, bytes, 4 + nameSize, pspCountBytes.size)
            System.arraycopy(pspListBytes, 0, bytes, 6 + nameSize, pspListBytes.size)

            // 12-byte header plus the record. The header offsets match what all() reads from a
            // reply: type at 4, count at 6, stay at 8, active at 10.
            val dataTotalSize = 4 + 2 + 2 + 2 + 2 + bytes.size
            val dataBytes = ByteArray(dataTotalSize)

            val channelBytes = Packet.intToByteArray_Little(0)
            System.arraycopy(channelBytes, 0, dataBytes, 0, channelBytes.size)

            // Writes the same wire value that toTrackType maps back: 1 for BY_INDEX, 2 for
            // BY_INDEX_NO_NAME.
            val typeBytes =
                Packet.intToByteArray_Little(if (track.type == TrackType.BY_INDEX_NO_NAME) 2 else 1)
            System.arraycopy(typeBytes, 0, dataBytes, 4, typeBytes.size)

            // Each request carries exactly one track record, so the count field is 1.
            val countBytes = Packet.intToByteArray_Little(1)
            System.arraycopy(countBytes, 0, dataBytes, 6, countBytes.size)

            val stayBytes = Packet.intToByteArray_Little(stay)
            System.arraycopy(stayBytes, 0, dataBytes, 8, stayBytes.size)

            val activeBytes = Packet.intToByteArray_Little(0)
            System.arraycopy(activeBytes, 0, dataBytes, 10, activeBytes.size)

            // The record starts right after the header at byte 12, where all() expects the first
            // record.
            System.arraycopy(bytes, 0, dataBytes, 12, bytes.size)

            // Only success is checked; the response data is not read.
            val op = deviceFacade.instruct.create(1140)
            op.data(dataBytes).send {
                TGLog.i(TAG, "[update][response] $it")
                if (it.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: "Unknown Error"))
                }
            }
            TGLog.i(TAG, "[update] Sent.")
        } else {
            val msg = "device not connected"
            TGLog.i(TAG, "[update] $msg")
            consumer.accept(Ret.error(-1, msg))
        }
    }

    /**
     * Turns wire values 1 and 2 into TrackType and throws for any other value, so both parsers
     * stop at an unknown type.
     */
    private fun toTrackType(type: Int): TrackType =
        when (type) {
            1 -> {
                TrackType.BY_INDEX
            }

            2 -> {
                TrackType.BY_INDEX_NO_NAME
            }

            else -> {
                throw IllegalArgumentException("Unknown track type value: $type")
            }
        }

    /**
     * Returns 40 for both track types.
     */
    private fun trackItemSizeByType(type: TrackType) =
        when (type) {
            TrackType.BY_INDEX -> {
                40
            }

            TrackType.BY_INDEX_NO_NAME -> {
                40
            }

            else -> {
                throw IllegalArgumentException("Unknown")
            }
        }


    @Suppress("PrivatePropertyName")
    private companion object {

        private const val DELETE_FLAG = 4

        /**
         * Shared log tag for every message in this class; the LongLogTag suppressions on the
         * methods refer to it.
         */
        private const val TAG = "CruiseInstruction_"
    }
}
