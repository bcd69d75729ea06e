/*
 * Asks a connected device for the recordings on its own storage, either the recorded periods of
 * one day or the list of days that have recordings, and returns the results asynchronously. The
 * init block registers one receive observer on the device's instruct channel. query and
 * queryRecordDays only store the caller's consumer and send a request; the observer later matches
 * each response by its instruction id and calls the stored consumer. Pending state is kept in
 * date, parts, consumer, queryDaysConsumer and startQueryTimestamp, so a new call replaces the
 * consumer of the earlier call of the same kind.
 */
package com.brirolin.core.media.source.impl.local

import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.address
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog

class DeviceStoragePlayback(private val deviceFacade: DeviceFacade) {

    private var instanceIdentity = ""

    companion object {
        const val TAG = "DeviceStoragePlayback_"

        /**
         * Failures reach consumers as Resp errors: ERROR_NO_RECORD marks a completed query with
         * nothing found, while -1 marks a disconnected device or a response without data.
         */
        const val ERROR_NO_RECORD = -100
    }

    /**
     * One recorded period: start and end are absolute milliseconds built from the queried day,
     * event holds one of the EVENT_ codes, and flags and timestamp are copied unchanged from the
     * parsed part.
     */
    data class Index(val start: Long, val end: Long, val event: Int, val flags: Int = 0, val timestamp: Long = 0) {
        companion object {
            const val EVENT_NONE = 0
            const val EVENT_MOTION_DETECTED = 1
            const val EVENT_HUMAN_BODY = 2
            const val EVENT_SOUND = 3
            const val EVENT_PIR = 4
            const val EVENT_SMOKE = 5
            const val EVENT_TEMPERATURE_L = 6
            const val EVENT_TEMPERATURE_H = 7
            const val EVENT_HUMIDITY_L = 8
            const val EVENT_HUMIDITY_H = 9
            const val EVENT_GENERIC_SENSOR = 10
            const val EVENT_DR_BEGIN = 11
            const val EVENT_SET_OFF = 12
            const val EVENT_PARK = 13
            const val EVENT_SPEED_UP = 14
            const val EVENT_SPEED_DOWN = 15
            const val EVENT_DOORBELL = 16
            const val EVENT_PASSBY = 17
            const val EVENT_STAY = 18
            const val EVENT_LOCK = 19
            const val EVENT_CRY = 20
            const val EVENT_ENTER = 21
            const val EVENT_SIT_POSE = 22
            const val EVENT_LEAVE = 23
            const val EVENT_TUMBLE = 24
            /**
             * EVENT_DR_END reuses the value 15, so an event of 15 equals both EVENT_SPEED_DOWN and
             * EVENT_DR_END.
             */
            const val EVENT_DR_END = EVENT_SPEED_DOWN
            const val EVENT_USER_DEFINED = 255
        }
    }

    private var date: String = ""
    /**
     * Passed to parse on every list response and cleared only when a new day query starts, so
     * anything gathered before parse reports the end is kept for the final result.
     */
    private val parts = ArrayList<InternalDevicePlaybackQuery.TimePart>()
    private var consumer: Consumer<Resp<List<Index>>>? = null
    private var queryDaysConsumer: Consumer<Resp<List<String>>>? = null
    /**
     * Both query methods set it, but only the day-range response reads it, to report elapsed time
     * in statistics.
     */
    private var startQueryTimestamp = 0L

    init {
        instanceIdentity = address()
        TGLog.i(TAG, "[$instanceIdentity][${deviceFacade.deviceId}][init]")
        deviceFacade.instruct.observeOnReceive {
            // record list response
            if (it.id == 32769) {
                // A list response that arrives with no pending day query (no date set or no
                // consumer) is dropped without notifying anyone.
                if (TextUtils.isEmpty(date) || null == consumer) {
                    return@observeOnReceive
                }
                if (it.data == null) {
                    consumer?.accept(Resp.error(-1, "device response data null"))
                } else {
                    TGLog.i(
                        TAG,
                        "[" + instanceIdentity + "][" + deviceFacade.deviceId + "][onReceiveInstruction] " + it.data?.size + " bytes"
                    )
                    // parse adds to the shared parts list. Only when it returns true are the
                    // gathered parts converted and delivered; otherwise the handler logs and waits
                    // for a further response, with parts kept.
                    val end = InternalDevicePlaybackQuery.parse(date, it.data, parts)
                    if (end) {
                        if (parts.size > 0) {
                            // Part times are second offsets added to the midnight value of date.
                            // For example, startTime 3600 and endTime 3900 become midnight plus
                            // 3,600,000 ms and plus 3,900,000 ms.
                            val dateStartTime =
                                DateUtil.string2Millis("$date 00:00:00", "yyyy-MM-dd HH:mm:ss")

                            val indexs = arrayListOf<Index>()
                            parts.forEach { part: InternalDevicePlaybackQuery.TimePart ->
                                indexs.add(
                                        Index(
                                            dateStartTime + part.startTime * 1000,
                                            dateStartTime + part.endTime * 1000,
                                            part.eventType,
                                            part.flags,
                                            part.eventTime
                                        )
                                )
                            }
                            TGLog.i(
                                TAG,
                                "[$instanceIdentity][${deviceFacade.deviceId}][onReceiveInstruction] response with ${indexs.size} "
                            )
                            indexs.forEach {
                                TGLog.i(TAG, "[onReceiveInstruction]    |___  start: ${it.start.asTime()} ___ end: ${it.end.asTime()}")
                            }
                            consumer?.accept(Resp.success(indexs))
                        } else {
                            // A completed list with no parts is reported as ERROR_NO_RECORD naming
                            // the date, not as an empty success list.
                            consumer?.accept(
                                Resp.error(
                                    ERROR_NO_RECORD,
                                    "no record: $date"
                                )
                            )
                        }
                    } else {
                        TGLog.i(
                            TAG,
                            "[" + instanceIdentity + "][" + deviceFacade.deviceId + "][onReceiveInstruction] not ends "
                        )
                    }
                }
            } else if (it.id == 32779) {
                // record day range response
                if (null == queryDaysConsumer) {
                    return@observeOnReceive
                }
                if (it.data == null) {
                    queryDaysConsumer?.accept(Resp.error(-1, "device response data null"))
                } else {
                    TGLog.i(
                        TAG,
                        "[" + instanceIdentity + "][" + deviceFacade.deviceId + "][onReceiveInstruction] " + it.data?.size + " bytes"
                    )
                    // The non-null assertion relies on the null check of it.data just above.
                    val recordDays = InternalDevicePlaybackQuery.parseDays(it.data!!)
                    // An empty day list is reported as ERROR_NO_RECORD rather than an empty
                    // success.
                    if (0 == recordDays.size) {
                        queryDaysConsumer?.accept(Resp.error(ERROR_NO_RECORD, "no record"))
                    } else {
                        // Records a statistics event with the number of days found and the
                        // milliseconds elapsed since startQueryTimestamp.
                        Statistics.create("client_media_control", "本地回放列表")
                            .deviceId(deviceFacade.deviceId)
                            .ext("查到 ${recordDays.size} 条记录，耗时 ${System.currentTimeMillis() - startQueryTimestamp} 毫秒")
                            .enqueue()

                        TGLog.i(
                            TAG,
                            "[$instanceIdentity][${deviceFacade.deviceId}][onReceiveInstruction] response with ${recordDays.size} "
                        )
                        recordDays.forEach {
                            TGLog.i(TAG, "[onReceiveInstruction]    |___recordDays:  $it ")
                        }
                        queryDaysConsumer?.accept(Resp.success(recordDays))
                    }
                }
            }
        }
        date = ""
    }

    fun query(date: String, consumer: Consumer<Resp<List<Index>>>) {
        startQueryTimestamp = System.currentTimeMillis()
        TGLog.i(TAG, "[$instanceIdentity][${deviceFacade.deviceId}][query] $date")
        if (deviceFacade.connected()) {
            // Clearing parts before the request keeps periods from an earlier day out of this
            // result.
            parts.clear()
            this@DeviceStoragePlayback.consumer = consumer
            this.date = date
            // If cameraDoNotUseMe is null, no request goes out, yet the consumer stays stored and
            // the sent message is still logged.
            deviceFacade.cameraDoNotUseMe?.playback_GetRecordList(date)
            TGLog.i(TAG, "[$instanceIdentity][${deviceFacade.deviceId}][query] $date ---- sent")
        } else {
            TGLog.i(TAG, "[$instanceIdentity][${deviceFacade.deviceId}][query] not connected")
            // When the device is disconnected, the consumer is called at once on the caller's
            // thread. The date, parts and consumer of any earlier query are left unchanged.
            consumer.accept(Resp.error(-1, "device no connected!"))
        }
    }

    fun queryRecordDays(consumer: Consumer<Resp<List<String>>>) {
        startQueryTimestamp = System.currentTimeMillis()
        TGLog.i(TAG, "[$instanceIdentity][${deviceFacade.deviceId}][queryRecordDays]")

        if (deviceFacade.connected()) {
            // The consumer is stored before the request is sent, so that a response can find it.
            queryDaysConsumer = consumer
            // request record day range
            deviceFacade.cameraDoNotUseMe?.sendIOCtrl(32778, byteArrayOf())
            TGLog.i(
                TAG,
                "[$instanceIdentity][${deviceFacade.deviceId}][queryRecordDays] ---- sent"
            )
        } else {
            TGLog.i(
                TAG,
                "[$instanceIdentity][${deviceFacade.deviceId}][queryRecordDays] not connected"
            )
            // As in query, the disconnected case answers immediately and leaves any earlier
            // queryDaysConsumer in place.
            consumer.accept(Resp.error(-1, "device no connected!"))
        }
    }


}
