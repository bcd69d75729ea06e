/*
 * Fetches connection details for devices from v2/device/connection. The single-device query wraps
 * the batch query, sending a one-item list and picking its own entry out of the returned map.
 * Success and failure both reach the caller only through the consumer.
 */
package com.brirolin.core.device.facade

import androidx.core.util.Consumer
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp

/**
 * Queries the connection info of devices; the map of the batch query is keyed by deviceId.
 */
object Connection {

    @JvmStatic
    fun query(deviceId: String, consumer: Consumer<Resp<ConnectionInfo>>) {
        query(listOf(deviceId)) {
            if (!it.success) {
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@query
            }
            // A success whose map lacks this deviceId, or holds null for it, is reported as error
            // -1.
            val info = it.data?.get(deviceId)
            if (info != null) {
                consumer.accept(Resp.success(info))
            } else {
                consumer.accept(Resp.error(-1, "data size illegal"))
            }
        }
    }

    @JvmStatic
    fun query(deviceList: List<String>, consumer: Consumer<Resp<Map<String, ConnectionInfo?>>>) {
        Http.build()
            .path("v2/device/connection")
            .param("device_id", deviceList.joinToString(","))
            .post {
                if (!it.isSuccess) {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                    return@post
                }
                // The TypeToken keeps the generic map type so Gson can parse each value as a
                // ConnectionInfo.
                val map = it.parse<Map<String, ConnectionInfo?>?>(object : TypeToken<Map<String, ConnectionInfo?>>() {}.type)
                if (map != null) {
                    consumer.accept(Resp.success(map))
                } else {
                    consumer.accept(Resp.error(-1, "failed to parse resp"))
                }
            }
    }
}
