/*
 * Passes each captured PCM frame unchanged to the inherited output consumer.
 */
package com.brirolin.core.device.talk

internal class DefaultTransform : Transform() {

    override fun emit(pcmDataInput: ByteArray) {
        output(pcmDataInput)
    }
}
