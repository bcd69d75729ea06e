/*
 * Fetches per-device data from the backend (timezone, thumbnail, online status, basic info pages,
 * ICCID, video decryption key, battery, custom data) and reports each outcome once through a
 * Consumer of Resp. Each multi-device method joins the ids with commas, posts them as device_id,
 * and parses the body into a map keyed by device id. The single-device overloads call the list
 * form with a one-element list and pick their own entry out of that map. Loading basic info also
 * writes each device into ConnectionTokenStore and then starts a Connection.query whose tokens go
 * into the same store. Server errors keep the HTTP code and message, using 0 and "" when they are
 * null, and local failures use -1.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.Connection
import com.tg.appcommon.android.TGLog
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object DeviceInfoQuery {
    private const val TAG = "DeviceInfoQuery"

    /**
     * 请求单个设备的 [DeviceTimezone] 获取.
     * @param [deviceId] 设备的 deviceId.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireTimezone(deviceId: String, consumer: Consumer<Resp<DeviceTimezone>>) {
        // The map key must equal deviceId exactly; if the map holds only other ids, the result is
        // still an error.
        requireTimezone(listOf(deviceId)) { it ->
            if (!it.success) {
                // Failures from the list call are passed on with their code and message, so a
                // caller cannot tell them apart from a direct list request.
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@requireTimezone
            }

            // A null map and a missing key both lead to the same -1 error.
            val singleData = it.data?.get(deviceId)
            if (singleData != null) {
                consumer.accept(Resp.success(singleData))
            } else {
                consumer.accept(Resp.error(-1, "data size illegal"))
            }
        }
    }

    /**
     * 请求多个设备的 [DeviceTimezone] 获取.
     *
     * map 的 key 即为 deviceId.
     *
     * @param [deviceList] 设备的 deviceId 数组.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireTimezone(
        deviceList: List<String>,
        consumer: Consumer<Resp<Map<String, DeviceTimezone>>>
    ) {
        // Builds "a,b," for the list ["a","b"], and the suffix removal below turns it into "a,b".
        // An empty list yields "", and the request is still sent.
        val ids = StringBuilder()
        deviceList.forEach {
            ids.append(it).append(",")
        }
        // StringBuilder.removeSuffix returns a CharSequence, so toString is needed to pass a
        // String as the parameter.
        val deviceStr = ids.removeSuffix(",").toString()
        Http.build()
            .path("v2/device/tz")
            .param("device_id", deviceStr)
            .post { it ->
                if (it.isSuccess) {
                    consumer.accept(
                        Resp.success(
                            it.parse<Map<String, DeviceTimezone>?>(
                                object : TypeToken<Map<String, DeviceTimezone>>() {}.type
                            ) ?: run {
                                // This elvis sits inside the argument of Resp.success. On a null
                                // parse it reports the error and return@post leaves the callback
                                // before success is built, so the consumer is called exactly once.
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@post
                            }
                        )
                    )
                    // Without this return, the success path would fall through and also deliver
                    // the error below.
                    return@post
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }

    /**
     * 请求单个设备的 [DeviceThumbnail] 获取.
     * @param [deviceId] 设备的 deviceId.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireThumbnail(deviceId: String, consumer: Consumer<Resp<DeviceThumbnail>>) {
        // The same flow as the timezone single lookup, applied to thumbnails.
        requireThumbnail(listOf(deviceId)) { it ->
            if (!it.success) {
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@requireThumbnail
            }

            val singleData = it.data?.get(deviceId)
            if (singleData != null) {
                consumer.accept(Resp.success(singleData))
            } else {
                consumer.accept(Resp.error(-1, "data size illegal"))
            }
        }
    }

    /**
     * 请求多个设备的 [DeviceThumbnail] 获取.
     *
     * map 的 key 即为 deviceId.
     *
     * @param [deviceList] 设备的 deviceId 数组.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireThumbnail(
        deviceList: List<String>,
        consumer: Consumer<Resp<Map<String, DeviceThumbnail>>>
    ) {
        val ids = StringBuilder()
        deviceList.forEach {
            ids.append(it).append(",")
        }
        val deviceStr = ids.removeSuffix(",").toString()
        // The same id joining, parsing and single-callback rules as the timezone list request;
        // only the path and the value type differ.
        Http.build()
            .path("v2/device/thumbnail")
            .param("device_id", deviceStr)
            .post { it ->
                if (it.isSuccess) {
                    consumer.accept(
                        Resp.success(
                            it.parse<Map<String, DeviceThumbnail>?>(
                                object : TypeToken<Map<String, DeviceThumbnail>>() {}.type
                            ) ?: run {
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@post
                            }
                        )
                    )
                    return@post
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }

    /**
     * 请求单个设备的 [DeviceOnlineStatus] 获取.
     * @param [deviceId] 设备的 deviceId.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireOnlineStatus(deviceId: String, consumer: Consumer<Resp<DeviceOnlineStatus>>) {
        // Uses early returns instead of an if/else, but keeps the same rules: a failed call, a
        // null map or a missing id each give one error.
        requireOnlineStatus(listOf(deviceId)) { it ->
            if (!it.success) {
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@requireOnlineStatus
            }

            val singleData = it.data?.get(deviceId)
            if (singleData == null) {
                consumer.accept(Resp.error(-1, "data size illegal"))
                return@requireOnlineStatus
            }

            consumer.accept(Resp.success(singleData))
        }
    }

    /**
     * 请求多个设备的 [DeviceOnlineStatus] 获取.
     *
     * map 的 key 即为 deviceId.
     *
     * @param [deviceList] 设备的 deviceId 数组.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireOnlineStatus(
        deviceList: List<String>,
        consumer: Consumer<Resp<Map<String, DeviceOnlineStatus>>>
    ) {
        val ids = StringBuilder()
        deviceList.forEach {
            ids.append(it).append(",")
        }
        val deviceStr = ids.removeSuffix(",").toString()
        // The same request shape as the other list queries, sent to the online-status path.
        Http.build()
            .path("v2/device/online")
            .param("device_id", deviceStr)
            .post { it ->
                if (it.isSuccess) {
                    consumer.accept(
                        Resp.success(
                            it.parse<Map<String, DeviceOnlineStatus>?>(
                                object : TypeToken<Map<String, DeviceOnlineStatus>>() {}.type
                            ) ?: run {
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@post
                            }
                        )
                    )
                    return@post
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }

    /**
     * Looks one device up through the paged list endpoint, filtered by this id, and expects
     * exactly one item back.
     */
    @JvmStatic
    fun requireBasic(deviceId: String, consumer: Consumer<Resp<DeviceInfoBasic>>) {
        requireBasicInternal(deviceId = deviceId, consumer = Consumer { it ->
            if (!it.success) {
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@Consumer
            }

            // A null data or list also fails this test, because null != 1, so zero or several
            // matches all become the -1 error.
            if (it.data?.list?.size != 1) {
                consumer.accept(Resp.error(-1, "data list size illegal"))
                return@Consumer
            }

            // Delivers the single element as the success value.
            it.data?.list?.get(0)?.apply {
                consumer.accept(Resp.success(this))
            }
        })
    }

    /**
     * 通过 offset 与 limit 分页获取.
     *
     * @param [offset] 偏移量.
     * @param [limit] 限制数量.
     * @param [deviceNameFilter] 筛选指定设备名.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    @JvmOverloads
    fun requireBasic(
        offset: Int = 0,
        limit: Int = 10,
        deviceNameFilter: String? = "",
        consumer: Consumer<Resp<DeviceInfoPagination>>
    ) {
        // deviceId stays at its default "", so uuid and device_id are sent empty and only name,
        // offset and limit narrow the page. @JvmOverloads gives Java callers overloads that drop
        // the trailing defaulted parameters.
        requireBasicInternal(
            offset = offset,
            limit = limit,
            deviceNameFilter = deviceNameFilter,
            consumer = consumer
        )
    }

    /**
     * Every parameter is always sent; a null name filter or id turns into "", so the request shape
     * never changes.
     */
    @JvmStatic
    private fun requireBasicInternal(
        offset: Int = 0,
        limit: Int = 10,
        deviceNameFilter: String? = "",
        deviceId: String? = "",
        consumer: Consumer<Resp<DeviceInfoPagination>>
    ) {
        Http.build()
            .path("v2/device/list")
            .param("uuid", deviceId ?: "")
            .param("device_id", deviceId ?: "")
            .param("name", deviceNameFilter ?: "")
            .param("offset", offset)
            .param("limit", limit)
            .post { it ->
                if (it.isSuccess) {
                    // The also block runs before Resp.success is built, so the caching and the
                    // token request are started before the consumer sees the page.
                    consumer.accept(
                        Resp.success(
                            it.parse<DeviceInfoPagination?>(DeviceInfoPagination::class.java)
                            ?.also { page ->
                                page.list?.forEach { d ->
                                    if ((d.deviceId ?: "").isNotEmpty()) {
                                        // Devices with a null or empty id are skipped, so the
                                        // store is never keyed by "".
                                        ConnectionTokenStore.putBasic(d.deviceId ?: "", d)
                                    }
                                }
                                // Only runs when parsing succeeded; a failed parse reaches the run
                                // branch and skips caching.
                                prepareConnectToken(page)
                            } ?: run {
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@post
                            }
                        )
                    )
                    return@post
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }

    /**
     * Fire-and-forget: the result is only logged and stored, and nothing is reported back to the
     * requireBasic consumer.
     */
    private fun prepareConnectToken(page: DeviceInfoPagination) {
        TGLog.i(TAG, "[prepareConnectToken] ...")
        // An empty or missing list returns before any query is made.
        if (page.list.isNullOrEmpty()) {
            TGLog.i(TAG, "[prepareConnectToken] no device.")
            return
        }

        // Unlike the putBasic loop, a null id becomes "" here and is still included in the query
        // list.
        val dids = page.list?.map {
            it.deviceId ?: ""
        } ?: emptyList()

        TGLog.i(TAG, "[prepareConnectToken] dids(${dids.size}) = $dids")

        // 获取连接所需 Token
        Connection.query(
            dids,
            Consumer { it ->
                if (it.success) {
                    TGLog.i(TAG, "[prepareConnectToken]   |__ query success, resp count = ${it.data?.size}")
                    // Entries with a null value are skipped, and tokens are stored under the keys
                    // exactly as returned.
                    it.data?.forEach { entry ->
                        entry.value?.let { ci ->
                            ConnectionTokenStore.putToken(entry.key, ci)
                        }
                    }
                } else {
                    // A failed token query leaves the store without tokens for these devices;
                    // requireBasic has already reported success.
                    TGLog.i(TAG, "[prepareConnectToken]   |__ query failed, code = ${it.code}, message = ${it.message}")
                }
            }
        )
    }

    /**
     * 请求单个设备的 ICCID 获取.
     * @param [deviceId] 设备的 deviceId.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireIccId(deviceId: String, consumer: Consumer<Resp<DeviceIccId>>) {
        // The same single-from-list flow, applied to the ICCID map.
        requireIccId(listOf(deviceId)) { it ->
            if (!it.success) {
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@requireIccId
            }

            val singleData = it.data?.get(deviceId)
            if (singleData != null) {
                consumer.accept(Resp.success(singleData))
            } else {
                consumer.accept(Resp.error(-1, "data size illegal"))
            }
        }
    }

    /**
     * 请求多个设备的 ICCID 获取.
     *
     * map 的 key 即为 deviceId.
     *
     * @param [deviceList] 设备的 deviceId 数组.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireIccId(
        deviceList: List<String>,
        consumer: Consumer<Resp<Map<String, DeviceIccId>>>
    ) {
        val ids = StringBuilder()
        deviceList.forEach {
            ids.append(it).append(",")
        }
        val deviceStr = ids.removeSuffix(",").toString()
        // The same list request, sent to the ICCID path.
        Http.build()
            .path("v2/device/iccid")
            .param("device_id", deviceStr)
            .post { it ->
                if (it.isSuccess) {
                    consumer.accept(
                        Resp.success(
                            it.parse<Map<String, DeviceIccId>?>(
                                object : TypeToken<Map<String, DeviceIccId>>() {}.type
                            ) ?: run {
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@post
                            }
                        )
                    )
                    return@post
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }

    /**
     * 请求单个设备的视频解密 KEY 获取.
     * @param [deviceId] 设备的 deviceId.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireVideoDecryptionKey(deviceId: String, consumer: Consumer<Resp<String>>) {
        // Uses GET with the id in the path instead of a device_id parameter, but still expects a
        // map keyed by device id.
        Http.build()
            .path("v2/device/video-decryption-key/$deviceId")
            .get { it ->
                if (it.isSuccess) {
                    // The run block ends in an if/else whose branches return Unit, so the
                    // comparison with null is true only when parsing returned null.
                    if (it.parse<Map<String, VideoDecryptionKey>?>(
                            object : TypeToken<Map<String, VideoDecryptionKey>>() {}.type
                        )?.run {
                            // containsKey separates a missing id, which is an error, from an id
                            // present with a null entry, which succeeds with "".
                            if (this.containsKey(deviceId)) {
                                consumer.accept(
                                    Resp.success(this[deviceId]?.value ?: "")
                                )
                            } else {
                                consumer.accept(
                                    Resp.error(-1, "no target resp for current device")
                                )
                            }
                        } == null) {
                        consumer.accept(Resp.error(-1, "failed to parse resp"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                }
            }
    }

    /**
     * 请求单个设备的 Batttery 数据获取.
     * @param [deviceId] 设备的 deviceId.
     * @param [consumer] 请求回调.
     */
    @JvmStatic
    fun requireBattery(deviceId: String, consumer: Consumer<Resp<DeviceBattery>>) {
        // Separates three failures: no map, no key for this id, and a key whose value is null,
        // which the list form documents as "no data".
        requireBattery(listOf(deviceId)) { it ->
            if (!it.success) {
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
                return@requireBattery
            }

            if (it.data == null) {
                consumer.accept(Resp.error(-1, "data size illegal"))
                return@requireBattery
            }

            // Keys are matched exactly, so a response keyed by another form of the id falls into
            // the "no response" branch.
            if (it.data?.containsKey(deviceId) == true) {
                val singleData = it.data?.get(deviceId)
                if (singleData != null) {
                    consumer.accept(Resp.success(singleData))
                } else {
                    consumer.accept(Resp.error(-1, "response for current device empty"))
                }
            } else {
                consumer.accept(Resp.error(-1, "no response for current device"))
            }
        }
    }

    /**
     * 请求多个设备的 Battery 数据获取.
     *
     * map 的 key 即为 deviceId.
     *
     * @param [deviceList] 设备的 deviceId 数组.
     * @param [consumer] 请求回调. [DeviceBattery] 可能为空，即无相关数据.
     */
    @JvmStatic
    fun requireBattery(
        deviceList: List<String>,
        consumer: Consumer<Resp<Map<String, DeviceBattery>>>
    ) {
        val ids = StringBuilder()
        deviceList.forEach {
            ids.append(it).append(",")
        }
        val deviceStr = ids.removeSuffix(",").toString()
        // The same comma-joined post; unlike the other paths, this one starts with a slash and
        // sits under stats.
        Http.build()
            .path("/v2/stats/battery")
            .param("device_id", deviceStr)
            .post { it ->
                if (it.isSuccess) {
                    consumer.accept(
                        Resp.success(
                            it.parse<Map<String, DeviceBattery>?>(
                                object : TypeToken<Map<String, DeviceBattery>>() {}.type
                            ) ?: run {
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@post
                            }
                        )
                    )
                    return@post
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }

    @JvmStatic
    fun requireDeviceCustomData(
        deviceId: String,
        scene: String,
        startTimeMillis: Long,
        endTimeMillis: Long,
        nextMarker: Long = 0,
        limit: Int = 10,
        consumer: Consumer<Resp<DeviceCustomDataPagination>>
    ) {
        // Every filter goes out as a GET parameter on each call, including the zero marker for the
        // first page.
        Http.build()
            .path("v2/custom-data/device/$deviceId")
            .param("scene", scene)
            .param("start_time_milli", startTimeMillis)
            .param("end_time_milli", endTimeMillis)
            .param("limit", limit)
            .param("next_marker", nextMarker)
            .get { it ->
                if (it.isSuccess) {
                    consumer.accept(
                        Resp.success(
                            it.parse<DeviceCustomDataPagination?>(DeviceCustomDataPagination::class.java)
                            ?: run {
                                // As in the other parsers, a null parse reports once and leaves
                                // the callback before Resp.success is built.
                                consumer.accept(Resp.error(-1, "failed to parse resp"))
                                return@get
                            }
                        )
                    )
                    // Keeps the success path from also delivering the HTTP error below.
                    return@get
                }
                consumer.accept(Resp.error(it.code ?: 0, it.message ?: ""))
            }
    }
}
