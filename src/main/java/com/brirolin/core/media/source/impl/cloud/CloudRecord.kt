/*
 * Holds one cloud recording entry deserialized by Gson from the JSON keys below. It reports
 * whether its mode is the incident mode, and it turns its time span and storage id into a
 * CloudStorageMediaSource.DataSource.
 */
package com.brirolin.core.media.source.impl.cloud

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.cloud.message.Event

@Deprecated(message = "Use 'CloudVideoIndex' instead", replaceWith = ReplaceWith(""), DeprecationLevel.WARNING)
@NotProguard
data class CloudRecord(
    @SerializedName("recording_mode")
    var recordMode: String? = "",
    @SerializedName("start_time")
    var startTime: Long? = 0,
    @SerializedName("end_time")
    var endTime: Long? = 0,
    @SerializedName("ossid")
    var storageId: String? = "",
    @SerializedName("thumbnail")
    var thumbnail: String? = "",
    @SerializedName("tag")
    var event: Event? = null
) {

    /**
     * Only the exact string INCIDENT matches, so a null, blank or lowercase mode returns false.
     */
    fun isIncidentMode(): Boolean = RECORD_MODE_INCIDENT == recordMode

    companion object {
        private const val DEFAULT_EVENT_DURATION = 30000L
        const val RECORD_MODE_INCIDENT = "INCIDENT"
        const val RECORD_MODE_CONTINUOUS = "CONTINUOUS"
    }

    /**
     * Missing times become 0. For example, start 5000 and end 9000 keep 9000, while start 5000
     * with end 5000 or null gives end 35000.
     */
    fun toDataSource(): CloudStorageMediaSource.DataSource {
        val eventStart = this.startTime ?: 0L
        val eventEnd = this.endTime ?: 0L
        // Fall back to a default duration when the end time is missing or not after the start
        val calEventEnd = if (eventEnd > eventStart) eventEnd else eventStart + DEFAULT_EVENT_DURATION
        return CloudStorageMediaSource.DataSource(eventStart, calEventEnd, this.storageId)
    }

}
