package com.brirolin.core.data.structure

/**
 * Result without data handed to callbacks: success, or an error with its code and message.
 */
data class Ret(
    val success: Boolean,
    val code: Int = 0,
    val message: String = "",
) {
    companion object {

        @JvmStatic
        fun success() = Ret(true)

        @JvmStatic
        fun error(code: Int, message: String) = Ret(false, code, message)
    }
}
