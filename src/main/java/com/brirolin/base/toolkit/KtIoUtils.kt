/*
 * Helpers for logging byte arrays, reading a whole stream and rounding an Int to an even number.
 */
package com.brirolin.base.toolkit

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

//<editor-fold desc="base">
fun ByteArray.readable(): String {
    // Arrays of up to 100 bytes are printed whole, e.g. "3--[ 1, 2, 3 ]"; longer ones show only
    // the first six bytes.
    return if (this.size <= 100)
        "${this.size}--[ ${joinToString(", ")} ]"
    else
        "${this.size}--[ ${this[0]}, ${this[1]}, ${this[2]}, ${this[3]}, ${this[4]}, ${this[5]} ... ]"
}

@Throws(IOException::class)
fun InputStream.toByteArray(): ByteArray? {
    // Only the output buffer is closed by use; the input stream stays open for the caller.
    ByteArrayOutputStream().use { output ->
        val buffer = ByteArray(4_096)
        while (true) {
            val readCount = this.read(buffer)
            if (readCount == -1) {
                break
            }
            output.write(buffer, 0, readCount)
        }
        return output.toByteArray()
    }
}

/**
 * Odd numbers move down by one: 7 gives 6 and -3 gives -4, since -3 % 2 is -1.
 */
fun Int.toEven(): Int = if (this % 2 == 0) this else this - 1
//</editor-fold>
