/*
 * Gson model of one cloud message, with its tag object parsed into Event; toDataSource turns the
 * message's time range and storage id into a CloudStorageMediaSource.DataSource.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource

data class Message(
    @SerializedName("id")
    var id: String? = "",

    var deviceId: String? = "",

    @SerializedName("ossid")
    var storageId: String? = "",

    @SerializedName("time")
    var startTime: Long? = 0,

    @SerializedName("end_time")
    var endTime: Long? = 0,

    @SerializedName("image")
    var image: String? = "",

    @SerializedName("thumbnail")
    var thumbnail: String? = "",

    @SerializedName("can_play")
    var containsVideo: Boolean? = null,

    @SerializedName("tag")
    var event: Event? = null,
) {
    private companion object {
        private const val DEFAULT_EVENT_DURATION = 30_000L
    }

    fun toDataSource(): CloudStorageMediaSource.DataSource {
        val mEventStart = this.startTime ?: 0
        val mEventEnd: Long = this.endTime ?: 0

        // A null start counts as 0; an end that is null, zero or not after the start becomes start
        // plus 30,000, so start 1000 with end 0 gives 31000, while end 5000 stays 5000.
        val calEventEnd = if (mEventEnd > mEventStart) mEventEnd else mEventStart + DEFAULT_EVENT_DURATION
        return CloudStorageMediaSource.DataSource(mEventStart, calEventEnd, storageId)
    }
}
