/*
 * Fetches carrier data for one ICCID over HTTP and hands the caller's Consumer one Resp for each
 * response it receives.
 */
package com.brirolin.core.sim

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp

object SimCardQuery {
    const val TAG = "SimCardQuery_"

    /**
     * 查询ICCID对应的卡商
     * @param iccid ICCID
     */
    @JvmStatic
    fun require(iccid: String, consumer: Consumer<Resp<SimData>>) {
        Http.build().path("/v2/sim/card/$iccid")
            .get { httpResponse: HttpResponse ->
                if (httpResponse.isSuccess) {
                    val data = httpResponse.parse(SimData::class.java)
                    if (data != null) {
                        // format() runs before delivery so the consumer already sees operator
                        // resolved from carrier.
                        data.format()
                        consumer.accept(Resp.success(data))
                    } else {
                        // A successful response that still parses to null is reported with code
                        // -1.
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    // A null code or message falls back to 0 and an empty string.
                    consumer.accept(Resp.error(httpResponse.code ?: 0, httpResponse.message ?: ""))
                }
            }
    }
}
