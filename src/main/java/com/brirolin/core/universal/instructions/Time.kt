/*
 * Mutable holder of hour, minute and second bytes, plus a reserved byte defaulting to 0.
 */
package com.brirolin.core.universal.instructions

data class Time(

    var hour: Byte,
    var minute: Byte,
    var second: Byte,
    var reserved: Byte = 0
)
