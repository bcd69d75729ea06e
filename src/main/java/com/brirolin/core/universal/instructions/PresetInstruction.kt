/*
 * Reads and writes a device's preset points over the device command channel, converting between
 * PresetPoint objects and the little-endian binary structs the device exchanges. ability and all
 * both send command 1106 and differ only in the 4-byte selector they send; each then decodes the
 * reply. update and delete both go through updateInternal, which wraps one serialized point in an
 * 8-byte header and sends command 1108. The four PresetType layouts tie together toPresetType,
 * presetItemSizeByType, PresetPoint.fromBytes and PresetPoint.bytes, so a layout change must be
 * made in all four. Every request first checks deviceFacade.connected(); when that is false, it
 * reports error -1 to the consumer instead of sending.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.CustomInputStream
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

/**
 * Each request is independent and answers through its consumer; the only mutable state is the
 * preset-reached listener.
 */
class PresetInstruction(private val deviceFacade: DeviceFacade) {

    companion object {
        private const val TAG = "PresetInstruction_"
        /**
         * Written little-endian into the first two bytes of a serialized point by updateInternal
         * to mark a deletion, replacing the flag value 0 that bytes() always writes.
         */
        private const val DELETE_FLAG = 4
    }

    /**
     * The device's wire values are 1 to 4, in this declaration order: updateInternal derives the
     * value as ordinal + 1 and toPresetType maps it back, so the order of these constants must not
     * change.
     */
    enum class PresetType {
        BY_INDEX, BY_POSITION, BY_INDEX_NO_NAME, BY_POSITION_NO_NAME
    }

    /**
     * Built from the ability reply, where max is the short at offset 4 and type the short at
     * offset 6.
     */
    data class Ability(val max: Int, val type: PresetType)

    /**
     * Which fields matter depends on type: the NO_NAME types carry no name and the INDEX types
     * carry no coordinate. When bytes() serializes, absent values become zeros.
     */
    data class PresetPoint(
        val type: PresetType,
        val index: Short?,
        val name: String?,
        val coordinate: Coordinate?,
    ) {
        companion object {
            /**
             * Parses one fixed-size item sliced out by all(), so byteArray must be at least
             * presetItemSizeByType(type) bytes long. Every layout starts with a 2-byte flag, which
             * is read and discarded, and a 2-byte index. Position types then hold x, y and z
             * floats at offsets 4, 8 and 12, and named types end with a 32-byte name.
             */
            fun fromBytes(type: PresetType, byteArray: ByteArray): PresetPoint {
                return when(type) {
                    PresetType.BY_INDEX -> {
                        CustomInputStream.InputStream(byteArray).run {
                            getUShort() // flag
                            // The index is read unsigned and then narrowed to Short, so wire
                            // values above 32767 come out negative.
                            val index = getUShort().toShort()
                            // The name occupies bytes 4 to 35, which gives the 36-byte BY_INDEX
                            // item size.
                            val name = getString(32)
                            PresetPoint(type, index, name, null)
                        }
                    }

                    PresetType.BY_POSITION -> {
                        CustomInputStream.InputStream(byteArray).run {
                            getUShort() // flag
                            val index = getUShort().toShort()
                            // The coordinates are read from the array at absolute offsets rather
                            // than through the stream, so the stream stays at offset 4 until the
                            // skip below.
                            val x = Float.fromBits(Packet.byteArrayToInt_Little(byteArray, 4))
                            val y = Float.fromBits(Packet.byteArrayToInt_Little(byteArray, 8))
                            val z = Float.fromBits(Packet.byteArrayToInt_Little(byteArray, 12))
                            // Moves the stream past the 12 coordinate bytes so that the name is
                            // read from offset 16. Without this skip, the name would be read from
                            // offset 4, over the float bytes.
                            skip(12)
                            // The name spans bytes 16 to 47, which gives the 48-byte BY_POSITION
                            // item size.
                            val name = getString(32)
                            PresetPoint(type, index, name, Coordinate(x, y, z))
                        }
                    }

                    PresetType.BY_INDEX_NO_NAME -> {
                        CustomInputStream.InputStream(byteArray).run {
                            getUShort() // flag
                            val index = getUShort().toShort()
                            PresetPoint(type, index, null, null)
                        }
                    }

                    PresetType.BY_POSITION_NO_NAME -> {
                        CustomInputStream.InputStream(byteArray).run {
                            getUShort() // flag
                            val index = getUShort().toShort()
                            val x = Float.fromBits(Packet.byteArrayToInt_Little(byteArray, 4))
                            val y = Float.fromBits(Packet.byteArrayToInt_Little(byteArray, 8))
                            val z = Float.fromBits(Packet.byteArrayToInt_Little(byteArray, 12))
                            PresetPoint(type, index, null, Coordinate(x, y, z))
                        }
                    }

                    else -> {
                        throw IllegalArgumentException("Unknown")
                    }
                }
            }
        }

        /**
         * Serializes the point for updateInternal and always writes flag 0. It throws
         * IllegalArgumentException when the index is 0 or below, or when the name encodes to more
         * than 32 bytes. A null index passes the check and is written as 0, and each null
         * coordinate part is written as 0f.
         */
        fun bytes(): ByteArray {
            // The fallback of 1 only lets a null index through this check: an index of 0 or -3
            // throws, but null does not.
            if ((index ?: 1.toShort()) <= 0) {
                throw IllegalArgumentException("index can not lower than 1")
            }
            val flagBytes = Packet.shortToByteArray_Little(0.toShort())
            val indexBytes = Packet.shortToByteArray_Little(index ?: 0.toShort())
            val posBytes = AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(
                coordinate?.x ?: 0f,
                coordinate?.y ?: 0f,
                coordinate?.z ?: 0f
            )
            // The name is a fixed 32-byte field padded with zeros; "cam" fills 3 bytes and leaves
            // 29 zero bytes. It is built and length-checked for every type, so a name that is too
            // long throws even for a NO_NAME type.
            val nameBytes = ByteArray(32)
            if (!name.isNullOrEmpty()) {
                // Kotlin's toByteArray encodes as UTF-8, so the limit counts bytes rather than
                // characters: a name of 11 three-byte characters is 33 bytes and throws.
                name.toByteArray().run {
                    if (this.size > 32) {
                        throw IllegalArgumentException("The maximum bytes length of \"name\" is 32, which is ${this.size}")
                    } else {
                        System.arraycopy(this, 0, nameBytes, 0, this.size)
                    }
                }
            }
            return when (type) {
                PresetType.BY_INDEX -> {
                    // flag + index + name
                    ByteArray(flagBytes.size + indexBytes.size + nameBytes.size).apply {
                        System.arraycopy(flagBytes, 0, this, 0, flagBytes.size)
                        System.arraycopy(indexBytes, 0, this, flagBytes.size, indexBytes.size)
                        System.arraycopy(
                            nameBytes,
                            0,
                            this,
                            flagBytes.size + indexBytes.size,
                            nameBytes.size
                        )
                    }
                }

                // The position goes before the name, the same order in which fromBytes reads it,
                // and fromBytes expects the name at offset 16.
                PresetType.BY_POSITION -> {
                    // flag + index + pos + name
                    ByteArray(flagBytes.size + indexBytes.size + nameBytes.size + posBytes.size).apply {
                        System.arraycopy(flagBytes, 0, this, 0, flagBytes.size)
                        System.arraycopy(indexBytes, 0, this, flagBytes.size, indexBytes.size)
                        System.arraycopy(
                            posBytes,
                            0,
                            this,
                            flagBytes.size + indexBytes.size,
                            posBytes.size,
                        )
                        System.arraycopy(
                            nameBytes,
                            0,
                            this,
                            flagBytes.size + indexBytes.size + posBytes.size,
                            nameBytes.size,
                        )
                    }
                }

                // For example, index 3 serializes to the 4 bytes [0, 0, 3, 0].
                PresetType.BY_INDEX_NO_NAME -> {
                    // flag + index
                    ByteArray(flagBytes.size + indexBytes.size).apply {
                        System.arraycopy(flagBytes, 0, this, 0, flagBytes.size)
                        System.arraycopy(indexBytes, 0, this, flagBytes.size, indexBytes.size)
                    }
                }

                PresetType.BY_POSITION_NO_NAME -> {
                    // flag + index + pos
                    ByteArray(flagBytes.size + indexBytes.size + posBytes.size).apply {
                        System.arraycopy(flagBytes, 0, this, 0, flagBytes.size)
                        System.arraycopy(indexBytes, 0, this, flagBytes.size, indexBytes.size)
                        System.arraycopy(
                            posBytes,
                            0,
                            this,
                            flagBytes.size + indexBytes.size,
                            posBytes.size
                        )
                    }
                }

                else -> {
                    throw IllegalArgumentException("Unknown")
                }
            }
        }
    }

    data class PresetPointResp(val type: PresetType, val array: List<PresetPoint>?)

    /**
     * Kept in a field so that the device callback, which is registered once, reads the current
     * listener each time it fires.
     */
    private var onPresetPointReached: Consumer<Int>? = null

    /**
     * A null listener is ignored, so the previous listener and the device callback stay active. A
     * non-null listener replaces the field and re-registers the callback; if cameraDoNotUseMe is
     * null, the listener is stored but no callback is registered, so it never fires.
     */
    fun setOnPresetPointReachedListener(listener: Consumer<Int>?) {
        TGLog.i(TAG, "[setOnPresetPointReachedListener] $listener")
        if (null != listener) {
            onPresetPointReached = listener
            deviceFacade.cameraDoNotUseMe?.setOnFrameType3ArriveCallback { index ->
                TGLog.i(TAG, "[On-Preset-Point-Reached] index = $index")
                onPresetPointReached?.accept(index)
            }
        }
    }

    /**
     * Queries the maximum number of preset points and the preset type supported by the device.
     */
    fun ability(consumer: Consumer<Resp<Ability>>) {
        TGLog.i(TAG, "[ability] ...")
        when {
            deviceFacade.connected() -> {
                // Selector 1 requests the capability record. The reply must be at least 12 bytes:
                // max is the short at 4, type the short at 6, and the int at 8 is only logged.
                deviceFacade.instruct.create(1106)
                    .data(Packet.intToByteArray_Little(1))
                    .send {
                        TGLog.i(TAG, "[ability][response] $it")
                        when {
                            it.success -> {
                                val size = it.data?.size ?: 0
                                TGLog.i(TAG, "[ability][response][success] dataSize = $size")
                                // A shorter reply is reported as error -1, with the actual size in
                                // the message.
                                if (size >= 12) {
                                    val byte = it.data
                                    if (null != byte) {
                                        val max = Packet.byteArrayToShort_Little(byte, 4).toInt()
                                        val type = Packet.byteArrayToShort_Little(byte, 6).toInt()
                                        val flag =
                                            Packet.byteArrayToInt_Little(byte, 8)

                                        // An unknown type value makes toPresetType throw here,
                                        // inside the response callback, so the consumer is not
                                        // called.
                                        val presetType = toPresetType(type)
                                        TGLog.i(TAG, "[ability][response] max = $max")
                                        TGLog.i(TAG, "[ability][response] type = $type")
                                        TGLog.i(TAG, "[ability][response] presetType = $presetType")
                                        TGLog.i(TAG, "[ability][response] flag = $flag")

                                        val ability = Ability(max, presetType)
                                        TGLog.i(TAG, "[ability][response] success : $ability")
                                        consumer.accept(Resp.success(ability))
                                    }
                                } else {
                                    val msg = "device response with illegal data size $size"
                                    TGLog.i(TAG, "[all][response][error] $msg")
                                    consumer.accept(Resp.error(-1, msg))
                                }
                            }

                            else -> {
                                // A device failure is forwarded with its code and message; -1 and
                                // "Unknown Error" stand in when either is missing.
                                val err =
                                    Resp.error<Ability>(it.code ?: -1, it.message ?: "Unknown Error")
                                TGLog.i(TAG, "[ability][response][error] $err")
                                consumer.accept(err)
                            }
                        }
                    }
                TGLog.i(TAG, "[ability] Sent")
            }

            else -> {
                val msg = "device not connected"
                TGLog.i(TAG, "[ability] $msg")
                consumer.accept(Resp.error(-1, msg))
            }
        }
    }

    /**
     * Reads all preset points stored on the device.
     */
    fun all(consumer: Consumer<Resp<PresetPointResp>>) {
        TGLog.i(TAG, "[all] ")
        when {
            deviceFacade.connected() -> {
                // Selector 0 requests the stored list. The reply has a 4-byte header, with count
                // as the short at 0 and type as the short at 2, followed by the items.
                deviceFacade.instruct.create(1106)
                    .data(Packet.intToByteArray_Little(0))
                    .send {
                        TGLog.i(TAG, "[all][response] $it")
                        when {
                            it.success -> {
                                val size = it.data?.size ?: 0
                                if (size >= 4) {
                                    it.data?.let { byte ->
                                        val count = Packet.byteArrayToShort_Little(byte, 0)
                                        val type = Packet.byteArrayToShort_Little(byte, 2).toInt()
                                        val typeEnum = toPresetType(type)
                                        val itemSize = presetItemSizeByType(typeEnum)
                                        TGLog.i(TAG, "[all][response] bytes length = ${byte.size}")
                                        TGLog.i(TAG, "[all][response] count = $count")
                                        TGLog.i(TAG, "[all][response] type = $type")
                                        TGLog.i(TAG, "[all][response] presetType = $typeEnum")
                                        TGLog.i(TAG, "[all][response] eachItemSize = $itemSize")
                                        val array = mutableListOf<PresetPoint>()
                                        // count only decides whether any items are parsed; how
                                        // many are actually parsed comes from the data length. For
                                        // example, a type 2 reply of 110 bytes yields items at
                                        // positions 4 and 52, and position 100 would need bytes up
                                        // to 148, so the loop breaks.
                                        if (count > 0) {
                                            TGLog.i(TAG, "[all][response] convert bytes ...")
                                            // items follow the 4-byte header, each of a fixed size for the type
                                            for (position in 4 until byte.size step itemSize) {
                                                // A trailing partial item is logged and dropped
                                                // instead of being read past the end of the array.
                                                if (position + itemSize > byte.size) {
                                                    TGLog.e(
                                                        TAG,
                                                        "[all][response] |__ position $position -> ${byte.size - 1} (out of bounds)"
                                                    )
                                                    break
                                                } else {
                                                    val itemBytes = ByteArray(itemSize)
                                                    TGLog.i(
                                                        TAG,
                                                        "[all][response] |__ position $position -> ${position + itemSize - 1}"
                                                    )
                                                    System.arraycopy(
                                                        byte,
                                                        position,
                                                        itemBytes,
                                                        0,
                                                        itemSize,
                                                    )
                                                    val item = PresetPoint.fromBytes(
                                                        typeEnum,
                                                        itemBytes
                                                    )
                                                    TGLog.i(
                                                        TAG,
                                                        "[all][response]   |__ item = $item"
                                                    )
                                                    array.add(item)
                                                }
                                            }
                                        }

                                        // Success is reported even when the list is empty, which
                                        // happens when count is 0 or below or when no whole item
                                        // fits.
                                        consumer.accept(
                                            Resp.success(
                                                PresetPointResp(
                                                    typeEnum,
                                                    array
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    val msg = "device response with illegal data size $size"
                                    TGLog.i(TAG, "[all][response] $msg")
                                    consumer.accept(Resp.error(-1, msg))
                                }
                            }

                            else -> {
                                consumer.accept(
                                    Resp.error(it.code ?: -1, it.message ?: "Unknown Error")
                                )
                            }
                        }
                    }
                TGLog.i(TAG, "[all] sent")
            }

            else -> {
                val msg = "device not connected"
                TGLog.i(TAG, "[all] $msg")
                consumer.accept(Resp.error(-1, msg))
            }
        }
    }

    /**
     * Adds or updates a preset point on the device.
     */
    fun update(presetPoint: PresetPoint, consumer: Consumer<Ret>) {
        // The point is sent with its serialized flag left at 0.
        updateInternal(false, presetPoint, consumer)
    }

    /**
     * Deletes a preset point from the device.
     */
    fun delete(presetPoint: PresetPoint, consumer: Consumer<Ret>) {
        // Same request as update, except that updateInternal stamps DELETE_FLAG into the point's
        // flag field.
        updateInternal(true, presetPoint, consumer)
    }

    /**
     * The point is serialized with bytes() only when the device is connected. Exceptions for a bad
     * index or name then propagate to the caller before anything is sent, and the consumer is not
     * called.
     */
    private fun updateInternal(
        delete: Boolean,
        presetPoint: PresetPoint,
        consumer: Consumer<Ret>,
    ) {
        TGLog.i(TAG, "[update] ...")
        TGLog.i(TAG, "[update] delete = $delete")
        TGLog.i(TAG, "[update] presetPoint = $presetPoint")
        when {
            deviceFacade.connected() -> {
                val count = Packet.shortToByteArray_Little(1)
                // For example, BY_POSITION has ordinal 1 and is sent as 2, the value that
                // toPresetType maps back to BY_POSITION.
                val type = (presetPoint.type.ordinal + 1).toShort()
                val structBytes = presetPoint.bytes()
                TGLog.i(TAG, "[update] count = $count")
                TGLog.i(TAG, "[update] typeValue = $type")
                if (delete) {
                    // the delete flag overwrites the leading flag field of the point
                    val deleteFlagBytes = Packet.shortToByteArray_Little(DELETE_FLAG.toShort())
                    TGLog.i(
                        TAG,
                        "[update][delete] deleteFlagBytes = ${deleteFlagBytes.contentToString()}"
                    )
                    // Replaces the flag bytes [0, 0] at the start of the struct with [4, 0].
                    System.arraycopy(deleteFlagBytes, 0, structBytes, 0, deleteFlagBytes.size)
                }
                // The payload is the 8-byte header followed by the struct: a BY_INDEX point (36
                // bytes) gives 44 bytes, and a BY_INDEX_NO_NAME point gives 12.
                val dataBytes = ByteArray(4 + count.size + 2 + structBytes.size).run {
                    val playChl = Packet.intToByteArray_Little(0)
                    // [0, 3] playChl
                    System.arraycopy(playChl, 0, this, 0, playChl.size)
                    // [4, 5] count
                    System.arraycopy(count, 0, this, 4, count.size)
                    // [6] type
                    this[6] = type.toByte()
                    // [7] reserved, pad
                    this[7] = 0
                    // Bytes
                    System.arraycopy(structBytes, 0, this, 8, structBytes.size)
                    this
                }

                // Only success or failure is reported; any reply data is ignored.
                deviceFacade.instruct.create(1108)
                    .data(dataBytes)
                    .send {
                        TGLog.i(TAG, "[update][response] $it")
                        when {
                            it.success -> {
                                consumer.accept(Ret.success())
                            }

                            else -> {
                                consumer.accept(
                                    Ret.error(it.code ?: -1, it.message ?: "Unknown Error")
                                )
                            }
                        }
                    }
                TGLog.i(TAG, "[update] Sent.")
            }

            else -> {
                val msg = "device not connected"
                TGLog.i(TAG, "[update] $msg")
                consumer.accept(Ret.error(-1, msg))
            }
        }
    }

    /**
     * Inverts the ordinal + 1 mapping used by updateInternal and throws for any other value,
     * including 0.
     */
    private fun toPresetType(int: Int): PresetType {
        return when (int) {
            1 -> {
                PresetType.BY_INDEX
            }

            2 -> {
                PresetType.BY_POSITION
            }

            3 -> {
                PresetType.BY_INDEX_NO_NAME
            }

            4 -> {
                PresetType.BY_POSITION_NO_NAME
            }

            else -> {
                throw IllegalArgumentException("Unknown preset type value: $int")
            }
        }
    }

    /**
     * The sizes follow from the layouts: 2+2+32 = 36, 2+2+12+32 = 48, 2+2 = 4 and 2+2+12 = 16.
     * all() steps through the reply by this size, so each value must match what fromBytes reads.
     */
    private fun presetItemSizeByType(type: PresetType): Int {
        return when (type) {
            PresetType.BY_INDEX -> {
                36
            }

            PresetType.BY_POSITION -> {
                48
            }

            PresetType.BY_INDEX_NO_NAME -> {
                4
            }

            PresetType.BY_POSITION_NO_NAME -> {
                16
            }

            else -> {
                throw IllegalArgumentException("Unknown")
            }
        }
    }
}
