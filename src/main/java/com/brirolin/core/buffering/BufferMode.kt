/*
 * Selects among three buffering modes: FIXED, AUTO and OFF.
 */
package com.brirolin.core.buffering

enum class BufferMode {
    FIXED,

    AUTO,

    OFF
}
