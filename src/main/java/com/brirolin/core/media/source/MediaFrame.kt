/*
 * Wraps one AVFrames; End() and Speed() each build a fresh empty frame with isEnd or isSpeed set.
 */
package com.brirolin.core.media.source

import com.tg.data.http.entity.AVFrames

/**
 * @description Media数据帧
 */
data class MediaFrame(
    val data: AVFrames
) {

    companion object {
        fun End() = MediaFrame(AVFrames().also { it.isEnd = true })
        fun Speed() = MediaFrame(AVFrames().also { it.isSpeed = true })
    }

}
