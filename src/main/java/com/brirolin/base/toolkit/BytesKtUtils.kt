/*
 * Byte-level helpers: a readable file size, four-byte encodings of an Int and decoding of a hex
 * string.
 */
package com.brirolin.base.toolkit

import java.io.File

fun File.size(): String {
    val size: Long = length()
    val sizeKB = size / 1024.0
    val sizeMB = sizeKB / 1024.0

    return when {
        // Below 1 MB the size is shown in KB, so 1536 bytes gives "1.50 KB"; String.format uses
        // the default locale, so the decimal mark may differ.
        sizeMB >= 1 -> String.format("%.2f MB", sizeMB)
        else -> String.format("%.2f KB", sizeKB)
    }
}

fun Int.bigEndian(): ByteArray {
    val bytes = ByteArray(4)
    // 0x01020304 becomes [1, 2, 3, 4], while littleEndian gives [4, 3, 2, 1].
    bytes[0] = this.ushr(24).toByte()
    bytes[1] = this.ushr(16).toByte()
    bytes[2] = this.ushr(8).toByte()
    bytes[3] = this.toByte()
    return bytes
}

fun Int.littleEndian(): ByteArray {
    val bytes = ByteArray(4)
    bytes[0] = this.toByte()
    bytes[1] = this.ushr(8).toByte()
    bytes[2] = this.ushr(16).toByte()
    bytes[3] = this.ushr(24).toByte()
    return bytes
}

fun String.unhex(): ByteArray {
    var inHexFixed: String = this
    var hexlen: Int = this.length
    val pos: ByteArray
    // An odd length gets a leading '0', so "abc" reads as "0abc" and yields [0x0a, 0xbc].
    if (hexlen % 2 == 1) {
        hexlen++
        pos = ByteArray(hexlen / 2)
        inHexFixed = '0' + inHexFixed
    } else {
        pos = ByteArray(hexlen / 2)
    }
    var i = 0
    var j = 0
    while (i < hexlen) {
        val valueStr = inHexFixed.substring(i, i + 2)
        // A non-hex pair throws NumberFormatException; values above 127 wrap on toByte, so "ff"
        // gives -1.
        val value = valueStr.toInt(16)
        pos[j] = value.toByte()
        i += 2
        j++
    }
    return pos
}
