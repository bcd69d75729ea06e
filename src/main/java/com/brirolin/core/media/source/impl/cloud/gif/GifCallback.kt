/*
 * Receives the finished GIF file, or the exception that stopped it.
 */
package com.brirolin.core.media.source.impl.cloud.gif

import java.io.File

interface GifCallback {
    fun onSuccess(file: File)

    fun onError(e: Exception)
}
