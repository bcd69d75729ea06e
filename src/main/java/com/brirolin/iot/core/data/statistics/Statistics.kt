/*
 * Singleton that takes requests passed to enqueue and, while enabled, hands each one to the
 * current reporter and listener. For most request ids it then appends a display record and calls
 * onUpdated. Every field is mutable and shared process-wide, so swapping reporter or listener
 * affects all later requests.
 */
package com.brirolin.iot.core.data.statistics

import com.brirolin.iot.core.data.statistics.builtin.BuiltinReporter
import java.util.concurrent.CopyOnWriteArrayList

object Statistics {

    private const val TAG = "_TG_Statistics_"

    const val SHARED_PARAMS_PREFIX = "TG_"

    var listener: ((Request) -> Unit)? = null

    var enabled: Boolean = true

    var reporter: Reporter = BuiltinReporter()

    /**
     * A copy-on-write list, so readers can iterate while enqueue appends; nothing here removes
     * entries.
     */
    val records: CopyOnWriteArrayList<StatisticsRecord> = CopyOnWriteArrayList()

    var onUpdated: (() -> Unit)? = null

    fun create(type: String, id: String): Request.Builder {
        return Request.Builder(type, id)
    }

    internal fun enqueue(request: Request) {
        if (!enabled) {
            return
        }
        reporter.enqueue(request)
        listener?.invoke(request)
        // Only record building and onUpdated are guarded; exceptions from the reporter or listener
        // still propagate.
        try {
            val pid = request.params["TG_id"] ?: ""
            // Page state switches and platform API requests are not kept as records
            if (pid != "页面状态切换" && pid != "请求平台接口") {
                // A missing param still produces a record, with toString turning it into the text
                // null.
                records.add(
                    StatisticsRecord(
                        deviceId = request.params["TG_device_id"].toString(),
                        time = request.time,
                        content = "[${request.params["TG_id"]}]  ${request.params["TG_ext"]}",
                        originId = request.params["TG_id"].toString(),
                    )
                )
                onUpdated?.invoke()
            }
        } catch (e: Throwable) {
            // Recording failures are ignored
        }
    }
}
