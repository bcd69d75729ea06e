/*
 * Assembles the four-line text handed to a device for network setup (bind token, SSID, password,
 * account) and passes that text with a width and height to QrCodeBitmap.create for a bitmap; the
 * three-argument builder makes a fresh token on each call and delegates to the four-argument one.
 */
package com.brirolin.module.add.wifi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.qrcode.scan.QrCodeBitmap;

/**
 * 设备连网配置
 */

@Deprecated
public class DeviceWiFiConfiguration {

    // 创建绑定令牌：and_ 加 5 位随机字符
    @Deprecated
    public static String createBindToken() {
        return String.format("and_%s", StringUtils.getRandomStr(5));
    }

    @Deprecated
    public static String createWiFiConfig(String ssid, String password, String account) {
        String bindToken = createBindToken();
        return createWiFiConfig(ssid, password, account, bindToken);
    }

    @Deprecated
    public static String createWiFiConfig(String ssid, String password, String account, String bindToken) {
        // An empty or null password is written as the word null, so the text always has four
        // lines; for example token T, SSID Home, no password and account a give T\nHome\nnull\na.
        return String.format("%s\n%s\n%s\n%s",
                bindToken, ssid,
                TextUtils.isEmpty(password) ? "null" : password,
                account);
    }

    @Deprecated
    public static Bitmap createQrCode(String wiFiConfiguration, int width, int height) {
        return QrCodeBitmap.create(wiFiConfiguration, width, height);
    }

}
