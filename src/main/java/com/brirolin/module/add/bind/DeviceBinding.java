/*
 * Sends a device-binding request to the backend and reports the answer through a Callback. The
 * shorter request overloads pass null down to the four-argument one. That method checks its input
 * and builds a map of uuid, an optional add_type and tz. It then runs bindDevice on the io
 * scheduler and gives success, or either kind of error, to the callback on the Android main
 * thread.
 */
package com.brirolin.module.add.bind;

import android.text.TextUtils;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.BindDeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * 设备绑定
 */
@Deprecated
public class DeviceBinding {
    public static final String TAG = "DeviceBinding";

    /**
     * Error code for failures found on the app side rather than returned by the server: an empty
     * uuid, or any error reported through onOtherError.
     */
    public static final int APP_ERROR = -200;

    @Deprecated
    public static DeviceBinding create() {
        return new DeviceBinding();
    }

    @Deprecated
    public void request(String uuid, Callback callback) {
        request(uuid, null, callback);
    }

    @Deprecated
    public void request(String uuid, String addType, Callback callback) {
        request(uuid, addType, null, callback);
    }

    @Deprecated
    public void request(String uuid, String addType, String timeZone, Callback callback) {
        // A null callback fails fast with an exception, because every later outcome, including the
        // empty uuid check below, is reported only through it.
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be NULL");
        }
        if (TextUtils.isEmpty(uuid)) {
            callback.onError(APP_ERROR, "uuid is empty");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        if (!TextUtils.isEmpty(addType)) {
            map.put("add_type", addType);
        }
        // With no zone from the caller, tz joins the DateUtil text and the default zone ID with a
        // comma, e.g. X,Europe/Berlin when DateUtil.getTimeZone returns X.
        if (TextUtils.isEmpty(timeZone)) {
            String zone = TimeZone.getDefault().getID();
            String time = DateUtil.getTimeZone();
            timeZone = String.format("%s,%s", time, zone);
        }
        map.put("tz", timeZone);
        TGLog.i(TAG, "[request]: map = " + map);
        CoreBackendService
                .api()
                .bindDevice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<BindDeviceBean>() {
                    @Override
                    public void onSuccess(BindDeviceBean content) {
                        TGLog.i(TAG, "[request] onSuccess: content = " + content);
                        callback.onSuccess(content);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.i(TAG, "[request] onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        callback.onError(errorCode, errorInfo);
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.i(TAG, "[request] onOtherError: error = " + error);
                        callback.onError(APP_ERROR, error);
                    }
                });
    }

    /**
     * Receives the bind result on the main thread; onError gets either the server's own code or
     * APP_ERROR.
     */
    public interface Callback {
        void onSuccess(BindDeviceBean content);

        void onError(int errorCode, String errorInfo);
    }
}
