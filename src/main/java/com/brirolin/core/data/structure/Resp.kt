/*
 * Generic result wrapper; success leaves code 0 and message empty, while error always sets data to
 * null.
 */
package com.brirolin.core.data.structure

data class Resp<T>(
    val success: Boolean,
    val code: Int? = 0,
    val message: String? = "",
    val data: T? = null,
) {
    companion object {

        fun <T> success(data: T?) = Resp<T>(true, data = data)

        fun <T> error(code: Int, msg: String) = Resp<T>(
            success = false,
            code = code,
            message = msg,
            data = null
        )
    }
}
