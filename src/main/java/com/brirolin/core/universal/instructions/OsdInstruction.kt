/*
 * Reads and writes a device's on-screen display (OSD) settings through the connected DeviceFacade.
 * current sends instruction 886 for a channel and decodes the little-endian reply into an Osd
 * holding OsdItem entries. update encodes OsdItems into a little-endian buffer, sends it as
 * instruction 884, and treats a zero int at reply offset 4 as success. Each call hands exactly one
 * Resp or Ret to the consumer, including errors for no connection, a failed send, null data or a
 * reply under 8 bytes. parseOsd and osdToByteArray share one item layout: an 8-byte header, 8
 * bytes of position fields, a 4-byte length, then the payload padded to four bytes.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

class OsdInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * The short values are sent as-is. parseOsd maps any unknown value to OSDF_ABS_POSITION, and
     * only that flag selects the x/y/alignment layout.
     */
    enum class OsdFlag(val value: Short) {
        OSDF_ENABLE(0x00), OSDF_ABS_POSITION(0x01), OSDF_DISABLED(0x02), OSDF_DELETE(0x04)
    }

    enum class OsdType(val value: Int) {
        OSDT_DATETIME(0), OSDT_TEXT(1), OSDT_BMP1555(30), OSDT_BMP32(31)
    }

    enum class OsdAlignment(val value: Byte) {
        OSDP_LEFTTOP(0), OSDP_TOPCENTER(1),
        OSDP_RIGHTTOP(2), OSDP_LEFTCENTER(3),
        OSDP_MIDDLECENTER(4), OSDP_RIGHTCENTER(5),
        OSDP_LEFTBOTTOM(6), OSDP_BOTTOMCENTER(7), OSDP_RIGHTBOTTOM(8);
    }

    /**
     * osdToByteArray reserves padded space from len but writes the whole data array, so len is
     * expected to equal data.size. reserved must be exactly 3 bytes to keep the 20-byte header.
     */
    data class OsdItem(
        var itemId: Short = 0,
        var flags: OsdFlag = OsdFlag.OSDF_ABS_POSITION,
        var type: OsdType = OsdType.OSDT_TEXT,
        var pos: Int = 0,
        var x: Short = 0,
        var y: Short = 0,
        var alignment: OsdAlignment = OsdAlignment.OSDP_LEFTTOP,
        var reserved: ByteArray = ByteArray(3),
        var len: Int = 0,
        var data: ByteArray = byteArrayOf(0x0),
        var text: String? = null
    )

    /**
     * open ends up as the index of the last enabled text item. text is the decoded payload of the
     * first text item with a positive length. nMaxTextLength becomes 32 when the device reports 0.
     */
    data class Osd(
        var fSupportedTypes: Int = 0,
        var eCharEncoding: Int = 0,
        var nMaxTextLength: Int = 32,
        var nMaxOsdItems: Int = 0,
        var nItems: Int = 0,
        var open: Int = 0,
        var txtIndex: Int = 0,
        var text: String? = null,
        var items: ArrayList<OsdItem> = arrayListOf()
    )

    fun current(channel: Int, consumer: Consumer<Resp<Osd>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(886)
                .data(AVIOCTRLDEFs.Tcis_GetOsdReq.parseContent(channel))
                .send {
                    if (it.success) {
                        it.data?.let { data ->
                            if (data.size >= 8) {
                                data.let { osdData ->
                                    consumer.accept(Resp.success(parseOsd(osdData)))
                                }
                            } else {
                                consumer.accept(Resp.error(-1, "device response with illegal size"))
                            }
                        } ?: consumer.accept(Resp.error(-1, "data null"))
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    fun update(channel: Int, osdItems: List<OsdItem>, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            osdToByteArray(channel, osdItems).let { osdData ->
                deviceFacade.instruct.create(884)
                    .data(osdData)
                    .send {
                        if (it.success) {
                            it.data?.let { data ->
                                if (data.size >= 8) {
                                    // Only the int at bytes 4 to 7 decides the result, and bytes 0
                                    // to 3 are not checked.
                                    val result = Packet.byteArrayToInt_Little(data, 4)
                                    if (result == 0) {
                                        consumer.accept(Ret.success())
                                    } else {
                                        consumer.accept(Ret.error(-1, "device setting failed."))
                                    }
                                } else {
                                    consumer.accept(Ret.error(-1, "device response with illegal size"))
                                }
                            } ?: consumer.accept(Ret.error(-1, "data null"))
                        } else {
                            consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                        }
                    }
            }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    private fun parseOsd(data: ByteArray): Osd {
        val osd = Osd().apply {
            fSupportedTypes = Packet.byteArrayToInt_Little(data, 0)
            eCharEncoding = Packet.byteArrayToShort_Little(data, 4).toInt()
            nMaxTextLength = Packet.byteArrayToShort_Little(data, 6).toInt()
            // With fewer than 16 bytes, nItems stays 0 and the item loop does not run.
            if (data.size >= 16) {
                nMaxOsdItems = Packet.byteArrayToInt_Little(data, 8)
                nItems = Packet.byteArrayToInt_Little(data, 12)
            }
            if (nMaxTextLength == 0) {
                nMaxTextLength = 32
            }
        }

        // read osd items.
        var lastPos = 16
        for (i in 0 until osd.nItems) {
            // each item carries at least a 20 byte header
            if (lastPos < 0 || lastPos > data.size - 20) {
                break
            }
            val osdItem = OsdItem()
            osdItem.itemId = Packet.byteArrayToShort_Little(data, lastPos)
            osdItem.flags = Packet.byteArrayToShort_Little(data, lastPos + 2).let { flags ->
                OsdFlag.values().firstOrNull { it.value == flags } ?: OsdFlag.OSDF_ABS_POSITION
            }
            osdItem.type = Packet.byteArrayToInt_Little(data, lastPos + 4).let { type ->
                OsdType.values().firstOrNull { it.value == type } ?: OsdType.OSDT_TEXT
            }
            lastPos += 8

            // Absolute items store x, y, one alignment byte and three reserved bytes. Other items
            // store pos and skip four bytes. Both layouts advance 8 bytes, for example from offset
            // 24 to 32.
            if (osdItem.flags == OsdFlag.OSDF_ABS_POSITION) {
                osdItem.x = Packet.byteArrayToShort_Little(data, lastPos)
                lastPos += 2
                osdItem.y = Packet.byteArrayToShort_Little(data, lastPos)
                lastPos += 2
                osdItem.alignment = data[lastPos].let { position ->
                    OsdAlignment.values().firstOrNull { it.value == position } ?: OsdAlignment.OSDP_LEFTTOP
                }
                lastPos++
                osdItem.reserved = data.copyOfRange(lastPos, lastPos + 3)
                lastPos += 3
            } else {
                osdItem.pos = Packet.byteArrayToInt_Little(data, lastPos)
                lastPos += 8
            }
            osdItem.len = Packet.byteArrayToInt_Little(data, lastPos)
            TGLog.i("OsdInstruction", "osdItem.len = ${osdItem.len}")
            // This runs for every matching item, so a later enabled text item overwrites an
            // earlier index.
            if (osdItem.type == OsdType.OSDT_TEXT && osdItem.flags != OsdFlag.OSDF_DISABLED && osdItem.flags != OsdFlag.OSDF_DELETE) {
                osd.open = i
            }

            lastPos += 4
            // read osd data
            if (osdItem.len > 0 && osdItem.len <= data.size - lastPos) {
                osdItem.data = data.copyOfRange(lastPos, lastPos + osdItem.len)
                osdItem.text = StringUtils.toString(osdItem.data, osd.eCharEncoding)
            }
            // The check for an empty osd.text means only the first text item with a positive
            // length fills osd.text.
            if (osdItem.type == OsdType.OSDT_TEXT && osdItem.len > 0 && StringUtils.isEmpty(
                    osd.text
                )
            ) {
                osd.text = StringUtils.toString(osdItem.data, osd.eCharEncoding)
                StringUtils.GuessEncoding(osdItem.data)
            }

            // check if match 4 byte alignment
            if (osdItem.len < 0 || osdItem.len > data.size - lastPos) {
                lastPos = data.size
            } else if (osdItem.len % 4 != 0) {
                lastPos += ((osdItem.len / 4) * 4) + 4
            } else {
                lastPos += osdItem.len
            }
            TGLog.i("OsdInstruction", "osdItem.len = ${osdItem.len} lastPos = $lastPos $osdItem")

            // add osd-item to osd.
            osd.items.add(osdItem)
        }

        return osd
    }

    private fun osdToByteArray(channel: Int, osdItems: List<OsdItem>): ByteArray {
        // calculate buffer size.
        var bufferSize = 8 + (osdItems.size * 20)
        // Each payload is padded to a multiple of four bytes, as parseOsd expects.
        osdItems.forEach { bufferSize += (it.len + 3) / 4 * 4 }
        ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN).let { buf ->
            Packet.intToByteArray_Little(channel).let { buf.put(it) }
            Packet.intToByteArray_Little(osdItems.size).let { buf.put(it) }
            osdItems.forEach { item ->
                buf.putShort(item.itemId) // 2
                buf.putShort(item.flags.value) // 2
                buf.putInt(item.type.value) // 4
                if (item.flags == OsdFlag.OSDF_ABS_POSITION) {
                    buf.putShort(item.x) // 2
                    buf.putShort(item.y) // 2
                    buf.put(item.alignment.value) // 1
                    buf.put(item.reserved) // 3
                } else {
                    buf.putInt(item.pos) // 4
                    buf.putInt(0) // 4
                }
                buf.putInt(item.len) // 4
                if (item.len > 0) {
                    buf.put(item.data)
                    // This skips the padding up to a four-byte boundary. For len 5 it skips (4 -
                    // 1) % 4 = 3 bytes, and for len 8 it skips 0.
                    buf.position(buf.position() + (4 - item.len % 4) % 4)
                }
            }
            // ByteBuffer.allocate zero-fills the array, so the skipped padding bytes are zero.
            // Copying up to position() drops any unwritten tail.
            buf.array().copyOf(buf.position()).let {
                return it
            }
        }
    }
}
