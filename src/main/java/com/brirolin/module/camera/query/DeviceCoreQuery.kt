/*
 * Looks up device records on the backend's device list endpoint, either one device by uuid or a
 * page of devices filtered by name. Both querySingle variants and queryPage build a POST through
 * Http.create() with page, limit, name filter and uuid parameters, run it on the io scheduler and
 * deliver on the main thread. They read the body as CoreDevicePaginationResp.
 * queryDevicePagination takes a different route: it builds its own parameter map and hands the
 * call to CoreBackendService, passing the raw JsonObject response into its emitter through
 * RxResponseTransform. The object holds no mutable state, only constant keys and the path.
 */
package com.brirolin.module.camera.query

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.core.util.Consumer
import com.google.gson.JsonObject
import com.brirolin.core.backend.service.api.CoreBackendService
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.backend.service.response.RxResponseTransform
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Query Device info from the core server.
 */
@Deprecated("")
object DeviceCoreQuery {

    private const val TAG = "_DeviceCoreQuery_"

    /**
     * Endpoint shared by the three Http-based queries; queryDevicePagination goes through
     * CoreBackendService instead and does not use it.
     */
    private const val PATH_DEVICE_LIST = "/app/v1/device/list"

    private const val PARAM_PAGE_INDEX = "page"
    private const val PARAM_PAGE_LIMIT = "limit"
    private const val PARAM_NAME_FILTER = "name_filter"
    private const val PARAM_DEVICE_UUID = "uuid"

    /**
     * Callback variant: the returned Disposable is discarded, hence the CheckResult suppression,
     * and each emitted response leads to exactly one consumer call on the main thread.
     */
    @SuppressLint("CheckResult")
    @Deprecated("")
    fun querySingle(uuid: String, consumer: Consumer<Resp<Device>>) {
        Http.create()
            .path(PATH_DEVICE_LIST)
            .param(PARAM_PAGE_INDEX, 1)
            .param(PARAM_PAGE_LIMIT, 100)
            .param(PARAM_NAME_FILTER, "")
            .param(PARAM_DEVICE_UUID, uuid)
            .post()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success needs the parsed list to hold exactly one non-null device; an empty
                // list, two entries or a single null entry all fall through to the -1 "failed to
                // parse resp" error.
                if (it.isSuccess) {
                    var isParsed = false
                    it.parse(CoreDevicePaginationResp::class.java)
                        ?.devices?.let { coreList ->
                            if (coreList.size == 1) {
                                coreList[0]?.let { device ->
                                    consumer.accept(Resp.success(device))
                                    isParsed = true
                                }
                            }
                        }

                    if (!isParsed) {
                        consumer.accept(Resp.error<Device>(-1, "failed to parse resp"))
                    }
                } else {
                    // A server-side failure passes its own code and message on, with -1 and an
                    // empty message when either is null.
                    consumer.accept(Resp.error<Device>(it.code ?: -1, it.message ?: ""))
                }
            }, {
                // Transport or stream errors always report code -1.
                consumer.accept(Resp.error<Device>(-1, it.message ?: ""))
            })
    }

    /**
     * Observable variant: emits the device and completes, or completes empty when the response
     * failed or the list did not hold exactly one entry; these cases never raise an error.
     */
    @SuppressLint("CheckResult")
    @Deprecated("")
    fun querySingle(uuid: String): Observable<Device?> {
        return Http.create()
            .path(PATH_DEVICE_LIST)
            .param(PARAM_PAGE_INDEX, 1)
            .param(PARAM_PAGE_LIMIT, 100)
            .param(PARAM_NAME_FILTER, "")
            .param(PARAM_DEVICE_UUID, uuid)
            .post()
            .flatMap<Device?> {
                var device: Device? = null
                if (it.isSuccess) {
                    it.parse(CoreDevicePaginationResp::class.java)
                        ?.devices?.let { coreList ->
                            if (coreList.size == 1) {
                                device = coreList[0]
                            }
                        }
                }
                // Observable.just cannot carry null, so a missing device becomes an empty
                // Observable.
                return@flatMap device?.let { d -> Observable.just<Device?>(d) } ?: Observable.empty()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A failed response and an unparsable body both map to an empty list, the same result as a
     * page with no devices; uuid is sent empty, so the results are not narrowed to one device.
     */
    @Deprecated("")
    @SuppressLint("CheckResult")
    fun queryPage(
        pageIndex: Int = 1,
        pageLimit: Int = 100,
        deviceNameFilter: String? = ""
    ): Observable<List<Device>> {
        return Http.create()
            .path(PATH_DEVICE_LIST)
            .param(PARAM_PAGE_INDEX, pageIndex)
            .param(PARAM_PAGE_LIMIT, pageLimit)
            .param(PARAM_NAME_FILTER, deviceNameFilter ?: "")
            .param(PARAM_DEVICE_UUID, "")
            .post()
            .map<List<Device>> { response ->
                val list = mutableListOf<Device>()
                if (response.isSuccess) {
                    val resp: CoreDevicePaginationResp? =
                        response.parse(CoreDevicePaginationResp::class.java)
                    resp?.devices?.let {
                        list.addAll(it)
                    }
                }
                list
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @Deprecated("")
    @SuppressLint("CheckResult")
    fun queryDevicePagination(
        pageIndex: Int = 1,
        pageLimit: Int = 100,
        deviceNameFilter: String? = null,
        deviceUuid: String? = null
    ): Observable<RxResponse<JsonObject>> {
        // The request is issued only on subscription, and no scheduler is applied here, unlike the
        // other queries.
        return Observable.create { emitter ->
            if (emitter.isDisposed) {
                return@create
            }

            val params = HashMap<String, String>()

            // 分页的页码
            params["page"] = pageIndex.toString()
            // 每页的数量
            params["limit"] = pageLimit.toString()
            // TextUtils.isEmpty is true for both null and "", so an absent filter or uuid is left
            // out of the map rather than sent as an empty value.
            if (!TextUtils.isEmpty(deviceNameFilter)) {
                params["name_filter"] = deviceNameFilter!!
            }
            if (!TextUtils.isEmpty(deviceUuid)) {
                params["uuid"] = deviceUuid!!
            }
            CoreBackendService.api().getDeviceBasicList(params).subscribe(RxResponseTransform(emitter))
        }
    }


}
