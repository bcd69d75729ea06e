/*
 * Reversibly scrambles text for the QR payload. encrypt XORs each UTF-8 byte with the single
 * SECRET byte and then Base64-encodes the result. decrypt Base64-decodes the text and applies the
 * same XOR, because XOR with one byte undoes itself.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.util.Base64
import kotlin.experimental.xor

object Encryption {

    private const val SECRET: Byte = (-98).toByte()

    @JvmStatic
    fun encrypt(source: String): String = encryptInternal(source, SECRET)

    @JvmStatic
    fun decrypt(source: String): String = decryptInternal(source, SECRET)

    private fun encryptInternal(source: String, secret: Byte): String {
        val bytes = source.toByteArray()
        val length = bytes.size
        for (i in 0 until length) {
            val origin = bytes[i]
            bytes[i] = (origin xor secret)
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    private fun decryptInternal(source: String, secret: Byte): String {
        // Text that is not valid Base64 throws IllegalArgumentException here;
        // DebuggingQrcode.parse catches it.
        val bytes = Base64.decode(source, Base64.DEFAULT)
        val length = bytes.size
        for (i in 0 until length) {
            val origin = bytes[i]
            bytes[i] = (origin xor secret)
        }
        return String(bytes)
    }
}
