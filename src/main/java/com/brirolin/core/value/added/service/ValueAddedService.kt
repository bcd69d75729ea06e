/*
 * Wraps the device-service endpoints of the backend in static calls that report through an
 * androidx Consumer instead of returning a value. Each method builds a request with Http.build(),
 * sets a path and, for some, params, then issues a GET or POST whose callback maps the raw reply
 * into a Resp. A successful reply is parsed into the target class, and plans and services are then
 * normalized with format() before delivery. A parse failure becomes Resp.error(-1, ...) and an
 * unsuccessful reply reuses its code and message, so callers only branch on Resp.
 */
package com.brirolin.core.value.added.service

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ValueAddedService {

    @JvmStatic
    fun queryPlans(consumer: Consumer<Resp<Plans>>) {
        Http.build()
            .path("/v2/device-service/plans")
            .get {
                // Three outcomes, each giving the consumer one Resp per callback: parsed success,
                // parse failure, or unsuccessful reply.
                if (it.isSuccess) {
                    val planResp = it.parse(Plans::class.java)
                    if (planResp != null) {
                        // A null plans list is skipped rather than treated as an error; format()
                        // runs on every element before the consumer sees them.
                        planResp.plans?.forEach { it.format() }
                        consumer.accept(Resp.success(planResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    // A missing code falls back to 0 and a missing message to an empty string, so
                    // the error Resp carries no nulls.
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    @JvmStatic
    @JvmOverloads
    fun queryServiceOfDevice(
        deviceId: String,
        filter: Int = 0,
        consumer: Consumer<Resp<Services>>
    ) {
        Http.build()
            .path("/v2/device-service/services")
            .param("status", filter)
            .param("device_id", deviceId)
            .get {
                if (it.isSuccess) {
                    val serviceResp = it.parse(Services::class.java)
                    if (serviceResp != null) {
                        serviceResp.services?.forEach { it.format() }
                        consumer.accept(Resp.success(serviceResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    /**
     * Java callers may leave out iccId and countryCode; the request then sends an empty iccid and
     * country_code CN.
     */
    @JvmStatic
    @JvmOverloads
    fun createOrder(
        deviceId: String,
        serviceId: Int,
        iccId: String = "",
        countryCode: String = "CN",
        consumer: Consumer<Resp<Order>>
    ) {
        Http.build()
            .path("/v2/device-service/order")
            .param("service_id", serviceId)
            .param("device_id", deviceId)
            .param("country_code", countryCode)
            .param("iccid", iccId)
            .post {
                if (it.isSuccess) {
                    val orderResp = it.parse(Order::class.java)
                    if (orderResp != null) {
                        consumer.accept(Resp.success(orderResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    /**
     * With both defaults the request asks for limit=10 at offset=0.
     */
    @JvmStatic
    @JvmOverloads
    fun queryOrdersList(
        deviceId: String,
        offset: Int = 0,
        limit: Int = 10,
        consumer: Consumer<Resp<Orders>>
    ) {
        Http.build()
            .path("/v2/device-service/orders")
            .param("limit", limit)
            .param("offset", offset)
            .param("device_id", deviceId)
            .get {
                if (it.isSuccess) {
                    val orderResp = it.parse(Orders::class.java)
                    if (orderResp != null) {
                        consumer.accept(Resp.success(orderResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    @JvmStatic
    fun queryOrderDetail(merchantNumber: String, consumer: Consumer<Resp<Order>>) {
        // merchantNumber is interpolated into the path string without any encoding here, so it
        // must already be a valid path segment.
        Http.build().path("/v2/device-service/order/$merchantNumber")
            .get {
                if (it.isSuccess) {
                    val orderResp = it.parse(Order::class.java)
                    if (orderResp != null) {
                        consumer.accept(Resp.success(orderResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    @JvmStatic
    fun queryServiceOfOrder(merchantNumber: String, consumer: Consumer<Resp<Service>>) {
        Http.build().path("/v2/device-service/service/$merchantNumber")
            .get {
                if (it.isSuccess) {
                    val serviceResp = it.parse(Service::class.java)
                    if (serviceResp != null) {
                        // The reply is a single service, so format() is called on it directly
                        // instead of over a list.
                        serviceResp.format()
                        consumer.accept(Resp.success(serviceResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse from json"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

}
