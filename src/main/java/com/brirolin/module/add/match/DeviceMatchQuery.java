/*
 * Sends a device-match request for a bind token to the backend and returns a DeviceMatchBean or an
 * error code through Callback. request checks its inputs and builds a form map with bind_token and
 * tz. It runs the call on the IO scheduler and delivers network outcomes on the Android main
 * thread. Server-reported errors keep the server's code; other failures map to APP_ERROR.
 */
package com.brirolin.module.add.match;

import android.text.TextUtils;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.DeviceMatchBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * 设备匹配
 */
@Deprecated
public class DeviceMatchQuery {
    public static final String TAG = "DeviceMatchQuery";
    /**
     * 服务器异常
     */
    public static final int SERVER_ERROR = -100;
    /**
     * app异常
     */
    public static final int APP_ERROR = -200;


    @Deprecated
    public interface Callback {
        void onSuccess(DeviceMatchBean bean);

        void onError(int errorCode, String errorInfo);
    }

    /**
     * 创建对象
     *
     * @return 实例
     */
    @Deprecated
    public static DeviceMatchQuery create() {
        return new DeviceMatchQuery();
    }

    /**
     * 设备匹配请求，结果在主线程回调
     *
     * @param bindToken 绑定token
     */
    @Deprecated
    public void request(String bindToken, Callback callback) {
        // A null tz makes request fill in the phone's own time zone.
        request(bindToken, null, callback);
    }

    /**
     * 设备匹配请求，结果在主线程回调
     *
     * @param tz        设备的时区信息，为空时使用本机时区
     * @param bindToken 绑定token
     */
    @Deprecated
    public void request(String bindToken, String tz, Callback callback) {
        TGLog.i(TAG, "[request] ...");
        // A null callback throws at once, because every outcome is reported through it.
        if (callback == null) {
            throw new IllegalArgumentException("Callback callback must not be NULL");
        }
        // A null or empty token is reported synchronously on the calling thread, and no request is
        // sent.
        if (TextUtils.isEmpty(bindToken)) {
            callback.onError(APP_ERROR, "bindToken is empty");
            return;
        }
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("bind_token", bindToken);
        if (TextUtils.isEmpty(tz)) {
            String timezone = TimeZone.getDefault().getID();
            String picker = DateUtil.getTimeZone();
            // tz becomes "picker,zoneId"; for example, if getTimeZone returns P and the default
            // zone ID is Europe/Paris, tz is P,Europe/Paris.
            tz = String.format("%s,%s", picker, timezone);
        }
        postMap.put("tz", tz);
        TGLog.i(TAG, "[request] map = " + postMap);
        CoreBackendService.api().deviceMatch(postMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceMatchBean>() {
                    @Override
                    public void onSuccess(DeviceMatchBean content) {
                        TGLog.i(TAG, "onSuccess: content = " + content);
                        callback.onSuccess(content);
                    }

                    @Override
                    public void onResponseError(int errorCode, String s) {
                        TGLog.i(TAG, "onResponseError: errorCode = " + errorCode + " , errorInfo = " + s);
                        // The server's error code and message are passed on unchanged.
                        callback.onError(errorCode, s);
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.i(TAG, "onOtherError: error = " + error);
                        // These failures carry only a message, so APP_ERROR supplies the code.
                        callback.onError(APP_ERROR, error);
                    }
                });
    }

}
