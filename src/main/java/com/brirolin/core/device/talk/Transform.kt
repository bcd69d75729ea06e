/*
 * Subclasses process PCM frames in emit and hand results to output.
 */
package com.brirolin.core.device.talk

import androidx.core.util.Consumer

abstract class Transform {

    var consumer: Consumer<ByteArray>? = null

    fun output(pcmDataInput: ByteArray) {
        // Frames are dropped while consumer is null.
        consumer?.accept(pcmDataInput)
    }

    abstract fun emit(pcmDataInput: ByteArray)
}
