/*
 * Fetches the cloud recording list for one device and one date string over HTTP and hands the
 * outcome to a Consumer as a Resp. The response goes through four checks in order: transport
 * failure, an empty JSON array, a failed parse, and then success. On success, each record's times
 * are scaled from seconds to milliseconds in place before delivery.
 */
package com.brirolin.core.media.source.impl.cloud

import androidx.core.util.Consumer
import com.google.gson.JsonArray
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp

@Deprecated(message = "Use CloudVideoIndex instead", replaceWith = ReplaceWith(""), DeprecationLevel.WARNING)
class CloudStoragePlayback(private val deviceId: String) {

    companion object {
        const val TAG = "CloudStoragePlayback_"
        /**
         * Sent when the server reports success but returns an empty array, so callers can tell no
         * recordings apart from real failures.
         */
        const val ERROR_NO_RECORD = -100
    }

    @Deprecated(message = "Use CloudVideoIndex instead", replaceWith = ReplaceWith(""), DeprecationLevel.WARNING)
    fun query(date: String, consumer: Consumer<Resp<List<CloudRecord>>>) {
        Http.build()
            .path("v2/cloud/video/$deviceId/$date")
            .get {
                if (it.isSuccess) {
                    if (it.data is JsonArray &&
                        (it.data as JsonArray).size() <= 0
                    ) {
                        consumer.accept(Resp.error(ERROR_NO_RECORD, "no data today"))
                        return@get
                    }
                    // Reached only when data is not an empty array, and a null parse result is
                    // reported as error -1.
                    val resp = it.parse(CloudRecordCollection::class.java)
                    if (resp != null) {
                        // Convert seconds to milliseconds
                        resp.events?.apply {
                            // Each non-null time is multiplied by 1000 on the record itself, so
                            // 1700 becomes 1700000. Null times stay null.
                            forEach { cr ->
                                cr.startTime?.let { start ->
                                    cr.startTime = start * 1000
                                }
                                cr.endTime?.let { end ->
                                    cr.endTime = end * 1000
                                }
                            }
                        }
                        // When items was absent, events is null and is passed through as the
                        // success payload.
                        consumer.accept(Resp.success(resp.events))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    }
                } else {
                    // A missing code or message falls back to -1 or an empty string.
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
    }

}
