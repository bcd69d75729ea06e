/*
 * Encodes Bitmaps into an animated GIF89a stream: call start with the stream, then addFrame for
 * each picture, then finish. The first addFrame fixes the canvas size and writes the screen
 * descriptor, the palette and, if set, the loop extension; every frame then adds its delay block,
 * image descriptor and LZW data. Repeat is read only at the first frame, while a delay change
 * applies to frames added after it.
 */
package com.brirolin.core.media.source.impl.cloud.gif

import android.graphics.Bitmap
import java.io.OutputStream

/**
 * Writes an animated GIF89a: every frame is mapped onto one global 3-3-2 RGB palette and LZW
 * compressed. Frames are scaled to the size of the first one.
 */
class GifEncoder {
    private var out: OutputStream? = null
    private var delay = 0
    /**
     * -1 means no loop extension is written.
     */
    private var repeat = -1
    private var width = 0
    private var height = 0
    private var firstFrame = true

    /** Delay between frames in milliseconds. */
    fun setDelay(ms: Int) {
        // GIF delays count hundredths of a second: 100 ms gives 10, and 45 ms gives 5 because 4.5
        // rounds up.
        delay = Math.round(ms / 10f)
    }

    /** Number of times to play the frames; 0 plays them forever, -1 once. */
    fun setRepeat(iter: Int) {
        // Negative values are ignored and keep the earlier setting.
        if (iter >= 0) repeat = iter
    }

    fun start(os: OutputStream): Boolean {
        out = os
        firstFrame = true
        os.write("GIF89a".toByteArray())
        return true
    }

    fun addFrame(frame: Bitmap?): Boolean {
        val os = out ?: return false
        if (frame == null) return false
        // Screen descriptor: width and height, then 0xF7 (a global table of 256 entries),
        // background index 0 and aspect 0.
        if (firstFrame) {
            width = frame.width
            height = frame.height
            writeShort(width)
            writeShort(height)
            // global colour table of 256 entries
            os.write(0xF7)
            os.write(0)
            os.write(0)
            // Index bits are rrrgggbb: 224 (111 000 00) gives 255,0,0 and 255 gives white; red and
            // green scale 0..7 to 0..255, and blue scales 0..3.
            for (i in 0 until 256) {
                os.write((i shr 5) * 255 / 7)
                os.write((i shr 2 and 7) * 255 / 7)
                os.write((i and 3) * 255 / 3)
            }
            // NETSCAPE2.0 application extension: sub-block of size 3, id 1, then the loop count.
            if (repeat >= 0) {
                os.write(byteArrayOf(0x21, 0xFF.toByte(), 0x0B))
                os.write("NETSCAPE2.0".toByteArray())
                os.write(byteArrayOf(3, 1))
                writeShort(repeat)
                os.write(0)
            }
            firstFrame = false
        }
        // Later frames are scaled to the first frame's size, since the screen and image
        // descriptors use it.
        val image = if (frame.width == width && frame.height == height) frame else Bitmap.createScaledBitmap(frame, width, height, true)
        val pixels = IntArray(width * height)
        image.getPixels(pixels, 0, width, 0, 0, width, height)
        // Keeps the top 3 bits of red and green and the top 2 of blue, matching the palette; alpha
        // is dropped. Opaque red 0xFFFF0000 maps to 0xE0.
        val indices = ByteArray(pixels.size) {
            val c = pixels[it]
            ((c shr 16 and 0xE0) or (c shr 11 and 0x1C) or (c shr 6 and 0x03)).toByte()
        }
        // graphic control extension
        os.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0))
        // Packed byte 0 before this sets no transparency; the delay follows in hundredths, then
        // transparent index 0 and the block terminator.
        writeShort(delay)
        os.write(0)
        os.write(0)
        // image descriptor
        os.write(0x2C)
        // Each frame covers the whole canvas from 0,0; the trailing 0 means no local colour table
        // and no interlacing.
        writeShort(0)
        writeShort(0)
        writeShort(width)
        writeShort(height)
        os.write(0)
        writeLzw(os, indices)
        return true
    }

    fun finish(): Boolean {
        val os = out ?: return false
        // The trailer ends the file; the stream is flushed but not closed, and clearing out makes
        // later addFrame and finish return false.
        os.write(0x3B)
        os.flush()
        out = null
        return true
    }

    private fun writeShort(value: Int) {
        // GIF numbers are little-endian: the low byte goes first.
        out?.write(value and 0xFF)
        out?.write(value shr 8 and 0xFF)
    }

    /**
     * LZW with a minimum code size of 8: codes are packed least significant bit first into
     * sub-blocks of at most 255 bytes, each preceded by its length and the whole closed by a
     * zero-length block.
     */
    private fun writeLzw(os: OutputStream, indices: ByteArray) {
        val clear = 256
        val end = 257
        val block = ByteArray(255)
        var blockLen = 0
        var acc = 0
        var bits = 0
        var codeSize = 9
        // Codes 256 and 257 are clear and end, so new strings start at 258.
        var next = end + 1
        // Maps (prefix code shl 8) or the next index to the string's code; prefixes stay below
        // 4096, so the key fits in an Int.
        val dict = HashMap<Int, Int>()

        fun writeByte(b: Int) {
            block[blockLen++] = b.toByte()
            if (blockLen == 255) {
                os.write(255)
                os.write(block, 0, 255)
                blockLen = 0
            }
        }

        fun emit(code: Int) {
            // After each call fewer than 8 bits are held, so even a 12-bit code fits in acc.
            acc = acc or (code shl bits)
            bits += codeSize
            while (bits >= 8) {
                writeByte(acc and 0xFF)
                acc = acc ushr 8
                bits -= 8
            }
        }

        // the code width grows once the next free code no longer fits
        fun emitData(code: Int) {
            emit(code)
            if (next >= (1 shl codeSize) && codeSize < 12) codeSize++
        }

        os.write(8)
        emit(clear)
        if (indices.isNotEmpty()) {
            var prefix = indices[0].toInt() and 0xFF
            for (i in 1 until indices.size) {
                val c = indices[i].toInt() and 0xFF
                // For [5,5,5]: key 1285 is new, so 5 is sent and 1285 becomes 258; the third 5
                // finds 258, which is sent last, giving 256,5,258,257.
                val key = (prefix shl 8) or c
                val code = dict[key]
                if (code != null) {
                    prefix = code
                    continue
                }
                emitData(prefix)
                // Once 4096 codes are used, a clear code is sent and the table restarts at 9 bits
                // instead of growing.
                if (next < 4096) {
                    dict[key] = next++
                } else {
                    emit(clear)
                    dict.clear()
                    next = end + 1
                    codeSize = 9
                }
                prefix = c
            }
            emitData(prefix)
        }
        emit(end)
        // The last partial byte is padded with zero bits.
        if (bits > 0) writeByte(acc and 0xFF)
        if (blockLen > 0) {
            os.write(blockLen)
            os.write(block, 0, blockLen)
        }
        // Zero-length block that ends the image data.
        os.write(0)
    }
}
