/*
 * Fetches a device's password record from the backend as an Observable and, for a refresh, applies
 * the result to an existing Device object.
 */
package com.brirolin.module.camera.password;

import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.core.backend.service.response.RxResponseTransform;
import com.brirolin.core.data.structure.Device;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 设备基础请求
 */
@Deprecated
public class DeviceBasicQuery {

    public static Observable<RxResponse<Device>> requestPassword(long id) {
        // The request starts only when a subscriber arrives and is skipped if that subscriber has
        // already disposed. The emitter is handed to RxResponseTransform, which subscribes to the
        // backend call.
        return Observable.create(e -> {
            if (e == null || e.isDisposed()) return;

            HashMap<String, String> map = new HashMap<>();
            map.put("device_id", String.valueOf(id));

            CoreBackendService.api().devicePassword(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<Device>(e));
        });
    }

    public static Observable<Device> refreshPassword(Device device) {
        return requestPassword(device.getId()).map(pwdRsp -> {
            // A failed, null or empty response leaves the device untouched, yet the same device
            // object is still emitted.
            if (pwdRsp != null && pwdRsp.isSuccess && pwdRsp.content != null) {
                device.copy(pwdRsp.content);
            }
            return device;
        });
    }
}
