/*
 * Declares the core backend calls for Retrofit: a hub lookup sent as GET query parameters, and
 * five form-encoded POSTs whose fields come from a map. Each call returns an RxJava Observable of
 * the Response envelope with data parsed to the declared type, and the request goes out only once
 * the Observable is subscribed.
 */
package com.brirolin.core.backend.service.api;

import com.brirolin.core.data.structure.Device;
import com.brirolin.core.data.structure.Response;
import com.google.gson.JsonObject;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.DeviceMatchBean;
import com.tg.data.http.entity.OssTokenBean;
import com.tg.data.http.entity.ServerHub;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface of the core backend; the hub call goes to CoreApiUrl.TG_HUB, the others to
 * CoreApiUrl.TG_HOST.
 */
public interface TGCoreServiceApi {

    /**
     * A leading slash makes Retrofit resolve these paths from the host root, dropping any path
     * part of the base URL.
     */
    String DEVICE_PASSWORD = "/device/password";
    String DEVICE_BASIC_LIST = "/device/list";

    @GET(CoreApiUrl.SERVER_HUB)
    Observable<Response<ServerHub>> getHub(@QueryMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST(CoreApiUrl.OSS_DEVICE_TOKEN)
    Observable<Response<OssTokenBean>> getOssToken(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST(CoreApiUrl.DEVICE_BIND)
    Observable<Response<BindDeviceBean>> bindDevice(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST(CoreApiUrl.DEVICE_MATCH)
    Observable<Response<DeviceMatchBean>> deviceMatch(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST(DEVICE_PASSWORD)
    Observable<Response<Device>> devicePassword(@FieldMap HashMap<String, String> params);

    /**
     * The data is left as a raw JsonObject for the caller to read.
     */
    @FormUrlEncoded
    @POST(DEVICE_BASIC_LIST)
    Observable<Response<JsonObject>> getDeviceBasicList(@FieldMap HashMap<String, String> params);
}
