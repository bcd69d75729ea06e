/*
 * Queries the cloud video index for one device and one date string and delivers a Resp of Record
 * entries to a Consumer. The callback runs the checks in order: transport error, empty JSON array,
 * parse failure, then success. Start and end times are converted from seconds to milliseconds on
 * the parsed objects before they are handed over. Each Record then turns into a
 * CloudStorageMediaSource.DataSource, which fills in a default end when the span is missing or
 * empty.
 */
package com.brirolin.core.media.source.impl.cloud

import androidx.core.util.Consumer
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp

class CloudVideoIndex(private val deviceId: String) {

    companion object {
        const val TAG = "CloudVideoIndex_"
        /**
         * Returned when the request succeeds but data is an empty JSON array, which is distinct
         * from -1 and server codes.
         */
        const val ERROR_NO_RECORD = -100
    }

    fun query(
        date: String,
        consumer: Consumer<Resp<List<Record>>>
    ) {
        Http.build()
            .path("v2/cloud/videos/$deviceId/$date")
            .get {
                if (it.isSuccess) {
                    if (it.data is JsonArray &&
                        (it.data as JsonArray).size() <= 0
                    ) {
                        consumer.accept(Resp.error(ERROR_NO_RECORD, "no data today"))
                        return@get
                    }
                    // Parsing happens only after the empty-array check, and a null result yields
                    // error -1 with a parse message.
                    val resp = it.parse(IndexResp::class.java)
                    if (resp != null) {
                        // Convert seconds to milliseconds
                        resp.records?.apply {
                            // Records are mutated in place, so each non-null time is multiplied by
                            // 1000 exactly once per response. For example, 1700 becomes 1700000.
                            forEach { cr ->
                                cr.startTime?.let { start ->
                                    cr.startTime = start * 1000
                                }
                                cr.endTime?.let { end ->
                                    cr.endTime = end * 1000
                                }
                            }
                        }
                        // If items was missing, records is null and the consumer receives a
                        // success carrying null.
                        consumer.accept(Resp.success(resp.records))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    }
                } else {
                    // A null code or message falls back to -1 or an empty string.
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }

    /**
     * The des_key value is mapped into decryptKey but is not read anywhere in this class.
     */
    @NotProguard
    data class IndexResp(
        @SerializedName("des_key")
        var decryptKey: String? = "",
        @SerializedName("items")
        var records: MutableList<Record>? = null
    )

    @Suppress("unused")
    @NotProguard
    data class Record(
        @SerializedName("start_time")
        var startTime: Long? = 0,
        @SerializedName("end_time")
        var endTime: Long? = 0,
        @SerializedName("ossid")
        var storageId: String? = ""
    ) {

        companion object {
            private const val DEFAULT_EVENT_DURATION = 30000L
        }

        /**
         * Null times count as 0. An end not greater than the start is replaced by start plus
         * 30000, so start 4000 and end 4000 give 34000.
         */
        fun toDataSource(): CloudStorageMediaSource.DataSource {
            val eventStart = this.startTime ?: 0L
            val eventEnd = this.endTime ?: 0L
            // Fall back to a default duration when the end time is missing or not after the start
            val calEventEnd = if (eventEnd > eventStart) eventEnd else eventStart + DEFAULT_EVENT_DURATION
            return CloudStorageMediaSource.DataSource(eventStart, calEventEnd, this.storageId)
        }

    }

}
