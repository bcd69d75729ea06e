/*
 * Wraps cloud HTTP endpoints for push switches, message categories and event messages, and reports
 * each outcome to a caller-supplied Consumer. Each public method builds a request with
 * Http.build(), sends it with get or post, and maps the response inside the callback. A successful
 * response is parsed into a model. JsonNull or absent data becomes an empty result, a failed parse
 * becomes error -1, and a failed request forwards the response code and message, falling back to
 * -1 and "". Parsed messages are then adjusted in place: the device id is taken from the message
 * id, and the start and end times are multiplied by 1000. Single-id overloads delegate to list
 * overloads, which join the ids with commas.
 */
package com.brirolin.core.cloud.message

import androidx.core.util.Consumer
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object CloudMessage {

    private const val TAG = "CloudMessage_"

    /**
     * get device pushing switch state
     * @param deviceId String
     * @param consumer Consumer<Resp<RemotePushConfigure>>
     */
    @JvmStatic
    fun queryPushingSwitch(
        deviceId: String,
        consumer: Consumer<Resp<RemotePushConfigure>>
    ) {
        // Issues a GET with the device id embedded in the path; the lambda runs when the response
        // arrives, so results reach the consumer only through the callback.
        Http.build()
            .path("v2/cloud/switcher/${deviceId}")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    // parse yields null when the body cannot be mapped to RemotePushConfigure, and
                    // that null is routed to the elvis branch as error -1.
                    val resp = httpResp.parse(RemotePushConfigure::class.java)
                    resp?.let {
                        consumer.accept(Resp.success(resp))
                    } ?: consumer.accept(
                        Resp.error(-1, "error while parse")
                    )
                } else {
                    // Falls back to -1 when the response carries no code and to an empty string
                    // when it has no message, so the consumer never receives null for either.
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * update device pushing switch state
     * @param deviceId String
     * @param configure LocalPushConfigure
     * @param consumer Consumer<Ret>
     */
    @JvmStatic
    fun updatePushingSwitch(deviceId: String, configure: LocalPushConfigure, consumer: Consumer<Ret>) {
        // The configure object is serialised to a JSON string with a fresh Gson instance, and that
        // string is handed to params for the POST.
        val json = Gson().toJson(configure)

        Http.build()
            .path("v2/cloud/switcher/$deviceId")
            .params(json)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * get message category for device
     * @param consumer Consumer<Resp<List<MessageCategory>>>
     */
    @Deprecated(
        message = "Not supported any more",
        replaceWith = ReplaceWith(
            expression = "queryMessageCategory(ArrayList(), consumer)",
            imports = [ "com.brirolin.core.cloud.message.CloudMessage.queryMessageCategory" ]
        ),
        level = DeprecationLevel.ERROR
    )
    /**
     * Deprecated at ERROR level, so Kotlin code calling it fails to compile. The body still
     * delegates with an empty list, which leads to device_id being sent as "".
     */
    @JvmStatic
    fun queryMessageCategory(consumer: Consumer<Resp<List<MessageCategory>>>) {
        queryMessageCategory(arrayListOf(), consumer)
    }

    /**
     * get message category for device
     * @param deviceId String
     * @param consumer Consumer<Resp<List<MessageCategory>>>
     */
    @JvmStatic
    fun queryMessageCategory(
        deviceId: String,
        consumer: Consumer<Resp<List<MessageCategory>>>,
    ) {
        // Wraps the single id in a one-element list, so the join below yields just that id with no
        // comma.
        queryMessageCategory(listOf(deviceId), consumer)
    }

    /**
     * get message category for devices
     * @param deviceIds List<String>
     * @param consumer Consumer<Resp<List<MessageCategory>>>
     */
    @JvmStatic
    fun queryMessageCategory(
        deviceIds: List<String>,
        consumer: Consumer<Resp<List<MessageCategory>>>
    ) {
        // Joins ids with a trailing comma and then cuts the last character, for example ["a","b"]
        // gives "a,b," and then "a,b". The isNotEmpty guard matters because substring(0, -1) on an
        // empty builder would throw.
        val ids = if (deviceIds.isNotEmpty()) {
            val sb = StringBuilder()
            deviceIds.forEach {
                sb.append(it).append(",")
            }
            sb.toString().substring(0, sb.toString().length - 1)
        } else {
            ""
        }

        Http.build().path("v2/cloud/filter")
            .param("device_id", ids)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    // JsonNull is a real non-null object, so it would get past the data?.let
                    // below. It is checked first and turned into an empty list, while a null data
                    // field is handled by the trailing elvis.
                    if (httpResp.data is JsonNull) {
                        return@post consumer.accept(Resp.success(arrayListOf()))
                    }
                    httpResp.data?.let {
                        // An anonymous TypeToken subclass keeps the generic element type, which a
                        // plain class literal cannot carry, so Gson can build a List of
                        // MessageCategory rather than untyped maps.
                        val type = object : TypeToken<List<MessageCategory>>() {}.type
                        httpResp.parse<List<MessageCategory>>(type)?.let {
                            consumer.accept(Resp.success(it))
                        } ?: consumer.accept(
                            Resp.error(-1,"error while parse")
                        )
                    } ?: consumer.accept(Resp.success(arrayListOf()))
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * get message by date
     * @param deviceId String
     * @param date String
     * @param categoryLabels List<String>? = null
     * @param offset Int = 0
     * @param limit Int = 30
     * @param consumer Consumer<Resp<MessageByPagination>>
     */
    @JvmStatic
    @JvmOverloads
    fun queryMessageByDate(
        deviceId: String,
        date: String,
        categoryLabels: List<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // Delegates to the list overload. @JvmOverloads gives Java callers overloads that omit the
        // trailing defaulted parameters, while consumer, which has no default, stays last and
        // required.
        queryMessageByDate(listOf(deviceId), date, categoryLabels, offset, limit, consumer)
    }

    /**
     * query all messages of a date
     */
    @JvmStatic
    fun queryAllMessageOfDate(
        deviceId: String,
        date: String,
        consumer: Consumer<Resp<List<Message>>>
    ) {

        // Sends a GET with both device id and date in the path. It parses the same paged model as
        // the paged queries, but delivers only its messages list.
        Http.build()
            .path("/v2/cloud/events/$deviceId/$date")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    if (httpResp.data is JsonNull) {
                        return@get consumer.accept(Resp.success(arrayListOf()))
                    }
                    httpResp.data?.let {
                        httpResp.parse(MessageByPagination::class.java)?.let { data ->
                            data.messages?.forEach { m ->
                                m.deviceId = parseDeviceIdFromMessageId(m.id)
                                // Times are converted with toLong() and scaled by 1000, for
                                // example 1500 becomes 1500000. A null time stays null, and each
                                // message is changed in place before delivery.
                                m.startTime = m.startTime?.toLong()?.times(1000L)
                                m.endTime = m.endTime?.toLong()?.times(1000L)
                            }

                            // data.messages is passed on unchanged, so the consumer receives null
                            // inside a success when the parsed page has no messages list.
                            consumer.accept(Resp.success(data.messages))
                        } ?: consumer.accept(
                            Resp.error(-1, "error while parse")
                        )
                    } ?: consumer.accept(Resp.success(arrayListOf()))
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }

    }

    /**
     * query message by date
     * @param deviceIds List<String>
     * @param date String
     * @param categoryLabels List<String>? = null
     * @param offset Int = 0
     * @param limit Int = 30
     * @param consumer Consumer<Resp<MessageByPagination>>
     */
    @JvmStatic
    @JvmOverloads
    fun queryMessageByDate(
        deviceIds: List<String>,
        date: String,
        categoryLabels: List<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // Same comma join as in queryMessageCategory, with the empty list mapped to "".
        val ids = if (deviceIds.isNotEmpty()) {
            val sb = StringBuilder()
            deviceIds.forEach {
                sb.append(it).append(",")
            }
            sb.toString().substring(0, sb.toString().length - 1)
        } else {
            ""
        }

        // Builder calls are made before path. Category labels go under the key "tag" as a nullable
        // list, and offset and limit under their own keys.
        Http.build()
            .param("device_id", ids)
            .param("date", date)
            .param("offset", offset)
            .param("tag", categoryLabels)
            .param("limit", limit)
            .path("v2/cloud/event")
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    // An empty page, MessageByPagination(0, null), stands in for both JsonNull and
                    // absent data, so callers always get a page object on success.
                    if (httpResp.data is JsonNull) {
                        return@post consumer.accept(
                            Resp.success(MessageByPagination(0, null))
                        )
                    }
                    httpResp.data?.let {
                        httpResp.parse(MessageByPagination::class.java)?.let { data ->
                            data.messages?.forEach { m ->
                                m.deviceId = parseDeviceIdFromMessageId(m.id)
                                m.startTime = m.startTime?.toLong()?.times(1000L)
                                m.endTime = m.endTime?.toLong()?.times(1000L)
                            }

                            // The whole page is delivered here, unlike queryAllMessageOfDate,
                            // after its messages have had device ids and millisecond times filled
                            // in.
                            consumer.accept(Resp.success(data))
                        } ?: consumer.accept(
                            Resp.error(-1,"error while parse")
                        )
                    } ?: consumer.accept(
                        Resp.success(MessageByPagination(0, null))
                    )
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }

    }

    /**
     * query message by date range
     * @param deviceId String
     * @param startDate String
     * @param endDate String
     * @param categoryLabels List<String>? = null
     * @param offset Int = 0
     * @param limit Int = 30
     */
    @JvmStatic
    @JvmOverloads
    fun queryMessageByRange(
        deviceId: String,
        startDate: String,
        endDate: String,
        categoryLabels: List<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {

        // Sends a GET with the device id and both dates in the path, and offset, tags and limit as
        // parameters. Labels use the key "tags" here, not the "tag" used by the date query.
        Http.build()
            .param("offset", offset)
            .param("tags", categoryLabels)
            .param("limit", limit)
            .path("/v2/cloud/events/$deviceId/$startDate/$endDate")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    if (httpResp.data is JsonNull) {
                        return@get consumer.accept(
                            Resp.success(MessageByPagination(0, null))
                        )
                    }
                    httpResp.data?.let {
                        httpResp.parse(MessageByPagination::class.java)?.let { data ->

                            data.messages?.forEach { m ->
                                m.deviceId = parseDeviceIdFromMessageId(m.id)
                                m.startTime = m.startTime?.toLong()?.times(1000L)
                                m.endTime = m.endTime?.toLong()?.times(1000L)
                            }

                            consumer.accept(Resp.success(data))
                        } ?: consumer.accept(
                            Resp.error(-1,"error while parse")
                        )
                    } ?: consumer.accept(
                        Resp.success(MessageByPagination(0, null))
                    )
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * query message by date range
     * @param deviceId String
     * @param startDate String
     * @param endDate String
     * @param categoryLabels List<String>? = null
     * @param offset Int = 0
     * @param limit Int = 30
     * @param consumer Consumer<Resp<List<Message>>>
     */
    @Deprecated(
        message = "Not supported any more",
        replaceWith = ReplaceWith(
            expression = "queryAllMessageByRange(deviceId, startDate, endDate, categoryLabels, offset, limit, consumer)",
            imports = [ "com.brirolin.core.cloud.message.CloudMessage.queryMessageByRange" ]
        ),
        level = DeprecationLevel.WARNING
    )
    /**
     * Deprecated at WARNING level, so it still compiles. It sends the same request as
     * queryMessageByRange but hands back only the messages list, dropping the other page fields.
     */
    @JvmStatic
    @JvmOverloads
    fun queryAllMessageByRange(
        deviceId: String,
        startDate: String,
        endDate: String,
        categoryLabels: List<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<List<Message>>>
    ) {

        Http.build()
            .param("offset", offset)
            .param("tags", categoryLabels)
            .param("limit", limit)
            .path("/v2/cloud/events/$deviceId/$startDate/$endDate")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    // JsonNull maps to an empty list, and so does absent data through the trailing
                    // elvis; only a failed parse yields error -1.
                    if (httpResp.data is JsonNull) {
                        return@get consumer.accept(Resp.success(arrayListOf()))
                    }
                    httpResp.data?.let {
                        httpResp.parse(MessageByPagination::class.java)?.let { data ->
                            data.messages?.forEach { m ->
                                m.deviceId = parseDeviceIdFromMessageId(m.id)
                                m.startTime = m.startTime?.toLong()?.times(1000L)
                                m.endTime = m.endTime?.toLong()?.times(1000L)
                            }

                            // As in queryAllMessageOfDate, this may deliver null inside a success
                            // when the page has no messages list.
                            consumer.accept(Resp.success(data.messages))
                        } ?: consumer.accept(
                            Resp.error(-1, "error while parse")
                        )
                    } ?: consumer.accept(Resp.success(arrayListOf()))
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * query message by id
     * @param messageId String
     * @param consumer Consumer<Resp<Message>>
     */
    @JvmStatic
    fun queryMessageById(
        messageId: String,
        consumer: Consumer<Resp<Message>>
    ) {

        // No JsonNull check here. A JsonNull or unparseable body makes parse return null and ends
        // up as error -1.
        Http.build()
            .path("v2/cloud/event/$messageId")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    httpResp.parse(Message::class.java)?.let { message ->
                        message.deviceId = parseDeviceIdFromMessageId(message.id)
                        // times(1000) uses an Int literal, and multiplying the Long by it still
                        // yields a Long, matching the 1000L scaling in the other queries.
                        message.startTime = message.startTime?.toLong()?.times(1000)
                        message.endTime = message.endTime?.toLong()?.times(1000)

                        consumer.accept(Resp.success(message))
                    } ?: consumer.accept(
                        Resp.error(-1, "error while parse")
                    )
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }


    /**
     * parse device_id from message id
     * @param messageId String?
     * @return String
     */
    private fun parseDeviceIdFromMessageId(messageId: String?): String {
        // Splits on ":" and keeps the first piece only when there are at least two pieces. So
        // "cam1:42" gives "cam1", "a:b:c" gives "a", an id with no colon gives "", and null gives
        // "".
        if (messageId != null) {
            return messageId.split(":").run {
                if (size > 1) {
                    this[0]
                } else {
                    ""
                }
            }
        }

        return ""
    }

    /**
     * delete message by range
     * @param deviceId String
     * @param startTimeMs Long = 0
     * @param endTimeMs Long = 0
     * @param global Int = 0
     * @param consumer Consumer<Ret>
     */
    @JvmStatic
    @JvmOverloads
    fun deleteMessageByRange(
        deviceId: String,
        startTimeMs: Long = 0,
        endTimeMs: Long = 0,
        global: Int = 0,
        consumer: Consumer<Ret>
    ) {
        // Delegates with a one-element list. With both times left at their default of 0,
        // start_time and end_time are both sent as 0.
        deleteMessageByRange(listOf(deviceId), startTimeMs, endTimeMs, global, consumer)
    }

    /**
     * delete message by range
     * @param deviceIds List<String>
     * @param startTimeMs Long = 0
     * @param endTimeMs Long = 0
     * @param global Int = 0
     * @param consumer Consumer<Ret>
     */
    @JvmStatic
    @JvmOverloads
    fun deleteMessageByRange(
        deviceIds: List<String>,
        startTimeMs: Long = 0,
        endTimeMs: Long = 0,
        global: Int = 0,
        consumer: Consumer<Ret>
    ) {
        // Same comma join as the other list overloads; an empty list sends device_id as "".
        val ids = if (deviceIds.isNotEmpty()) {
            val sb = StringBuilder()
            deviceIds.forEach {
                sb.append(it).append(",")
            }
            sb.toString().substring(0, sb.toString().length - 1)
        } else {
            ""
        }
        // Sends a POST carrying the joined device ids, the time bounds in seconds and the
        // is_global flag. Success is reported as a bare Ret, with no body parsed.
        Http.build().path("v2/cloud/event/delete-by-range")
            .param("device_id", ids)
            .param("start_time", startTimeMs / 1000)
            .param("end_time", endTimeMs / 1000)
            .param("is_global", global)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * delete message by id
     * @param messageId String
     * @param global Int = 0
     * @param consumer Consumer<Ret>
     */
    @JvmStatic
    fun deleteMessageById(messageId: String, global: Int = 0, consumer: Consumer<Ret>) {
        // Without @JvmOverloads, the default on global applies only to Kotlin callers, so Java
        // must pass all three arguments.
        deleteMessageById(listOf(messageId), global, consumer)
    }

    /**
     * delete message by id list
     * @param messageIds List<String>
     * @param global Int = 0
     * @param consumer Consumer<Ret>
     */
    @JvmStatic
    fun deleteMessageById(messageIds: List<String>, global: Int = 0, consumer: Consumer<Ret>) {
        // Message ids are handed to param as a List, not comma-joined like device ids in the other
        // list overloads.
        Http.build().path("v2/cloud/event/delete-by-id")
            .param("id", messageIds)
            .param("is_global", global)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    // Any successful HTTP status counts as success, whatever the response body
                    // holds.
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }
}
