/*
 * Looks up the device type for a uuid over HTTP and turns each response into one of three callback
 * calls.
 */
package com.brirolin.module.add.query;

import com.brirolin.core.backend.service.request.Http;
import com.google.gson.JsonObject;
import com.tg.appcommon.android.TGLog;

/**
 * 查询设备类型：GET v2/device/type?uuid=..，data 为 {"device_type": ".."}；成功但没有类型表示 uuid 不存在
 */
public class DeviceTypeQuery {
    public static final String TAG = "DeviceTypeQuery";

    public interface Callback {
        void onSuccess(String deviceType);

        void onUuidNotFound();

        void onError(int errorCode, String errorMsg);
    }

    public static DeviceTypeQuery create() {
        return new DeviceTypeQuery();
    }

    public void request(String uuid, Callback callback) {
        TGLog.i(TAG, "[request] uuid = " + uuid);
        Http.build().path("v2/device/type").param("uuid", uuid).get(resp -> {
            if (!resp.isSuccess()) {
                // A failed response with no code is reported with -1.
                callback.onError(resp.getCode() == null ? -1 : resp.getCode(), resp.getMessage());
                return;
            }
            JsonObject data = resp.asJsonObject();
            // No data object, no key and a JSON null all count as an unknown uuid, so getAsString
            // below only sees a present, non-null value.
            if (data == null || !data.has("device_type") || data.get("device_type").isJsonNull()) {
                callback.onUuidNotFound();
            } else {
                callback.onSuccess(data.get("device_type").getAsString());
            }
        });
    }
}
