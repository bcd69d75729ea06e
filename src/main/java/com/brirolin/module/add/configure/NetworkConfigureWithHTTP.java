/*
 * Sends the target Wi-Fi settings to a device as an HTTP POST over its access point. send runs on
 * a TGThreadPool worker. It checks that the phone is joined to the named device AP and takes the
 * device address from DHCP. It then posts a JSON body with ssid, key, userid and bind_token and,
 * on status 200, reports a configuration text built on the phone. Callbacks run on that worker
 * thread, and every failure, whether thrown or given by status, ends in onFailed with a message.
 */
package com.brirolin.module.add.configure;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkConfigureWithHTTP {
    public static final String TAG = "AddDeviceProtocolHttp";

    public interface Callback {
        void onSuccess(String config);

        void onFailed(String msg);
    }

    /**
     * 使用HTTP发送WIFI到设备
     */
    public static void send(
            Context context,
            String deviceApName,
            String targetSSID,
            String targetPassword,
            String userId,
            Callback callback
    ) {
        // The empty token makes the full overload create a new one.
        NetworkConfigureWithHTTP.send(context, deviceApName, targetSSID, targetPassword, userId, "", callback);
    }

    /**
     * 使用HTTP发送WIFI到设备
     * @param bindingToken 可以为 NULL
     */
    public static void send(
            Context context,
            String deviceApName,
            String targetSSID,
            String targetPassword,
            String userId,
            String bindingToken,
            Callback callback
    ) {
        TGThreadPool.execute(() -> {
            try {
                // 检测指定设备的ap热点是不是已经切换好
                boolean isDeviceApConnected = TGWifiUtil.isTargetWifiConnectedNow(deviceApName);
                TGLog.i(TAG, "[send] isDeviceApConnected : " + isDeviceApConnected);
                if (!isDeviceApConnected) {
                    TGLog.i(TAG, "[send] not connected to device ap : " + deviceApName);
                    callback.onFailed("not connected to device ap: " + deviceApName);
                    return;
                }

                // 采集设备AP热点信息
                WiFiScanManager.scanner().setCameraUseWifiData(context);
                TGLog.i(TAG, "[send] already connected to device ap : " + deviceApName);
                WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // 获取设备的网关地址
                DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
                // The DHCP server on the device AP's network is taken to be the device, so its
                // address becomes the request host.
                String deviceIp = StringUtils.intToIp(dhcpInfo.serverAddress);
                TGLog.i(TAG, "[send] device ip : " + deviceIp);

                // 绑定的token
                String finalBindingToken = bindingToken;
                // An empty or null token is replaced by createBindToken, and the same token goes
                // into both the body and the success text, so the two match.
                if (TextUtils.isEmpty(finalBindingToken)) {
                    finalBindingToken = DeviceWiFiConfiguration.createBindToken();
                }

                JSONObject params = new JSONObject();
                params.put("ssid", targetSSID);
                params.put("key", targetPassword);
                params.put("userid", String.valueOf(userId));
                params.put("bind_token", finalBindingToken);
                String jsonStr = params.toJSONString();
                TGLog.i(TAG, "[send] params : ssid = " + targetSSID + ", userid = " + userId);

                String urlPath = "http://" + deviceIp + ":20202/setwifi";
                TGLog.i(TAG, "[send] urlPath = " + urlPath);

                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                // Five-second connect and read limits bound each attempt, which keeps the spacing
                // of DeviceApNetworkConfigure's retries predictable.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                //设置请求方法为POST
                conn.setRequestMethod("POST");
                //Content-type
                /**
                 * application/x-www-form-urlencoded : 中的数据会被编码成以‘&’分隔的键-值对
                 * application/json : 中的数据会被编码成json格式
                 * multipart/from-data : 既可以上传文件等二进制数据，也可以上传表单键值对,是最常见的POST数据提交方式。
                 */
                conn.setRequestProperty("Content-Type", "application/json");
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(jsonStr.getBytes());
                os.flush();
                os.close();
                int responseCode  = conn.getResponseCode();
                TGLog.i(TAG, "[send] responseCode = " + responseCode);
                // Only the status is read: the reply body is ignored, and onSuccess gets text that
                // createWiFiConfig builds from the values that were sent.
                if (responseCode == 200) {
                    String content = DeviceWiFiConfiguration.createWiFiConfig(
                            targetSSID,
                            targetPassword,
                            userId,
                            finalBindingToken
                    );
                    TGLog.i(TAG, "[send] callback success");
                    callback.onSuccess(content);
                } else {
                    TGLog.i(TAG, "[send] callback error = " + responseCode);
                    callback.onFailed("error = " + responseCode);
                }
                } finally {
                    // Runs on success, on an error status and on exceptions from the stream, so
                    // the connection is released before the outer catch reports an error.
                    conn.disconnect();
                }
            } catch (Throwable throwable) {
                TGLog.i(TAG, "[send] catch error = " + Log.getStackTraceString(throwable));
                callback.onFailed("error = " + throwable.getMessage());
            }
        });
    }
}
