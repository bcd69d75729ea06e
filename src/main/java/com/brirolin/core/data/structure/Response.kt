package com.brirolin.core.data.structure

/**
 * Envelope of every Retrofit reply: ok == 1 is success, otherwise code and msg tell the error.
 */
class Response<T>(
    val ok: Int? = 0,
    val code: Int = 0,
    val msg: String? = "",
    val data: T? = null,
)
