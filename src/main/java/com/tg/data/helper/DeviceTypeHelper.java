/*
 * Answers yes/no questions about a device from its device-type string or from JSON attribute and
 * capability strings, with no state of its own. Most type checks are case-sensitive substring
 * tests against the constants below, so one type string can pass several checks: "lpdrsim" passes
 * isCar, is4GDevice, hasSimCard and isBatteryDevice. The JSON helpers parse with fastjson. They
 * return false or "" on empty input, and getMultiChannels and isContains also return that when
 * parsing throws. isLampCtrl parses without a try block.
 */
package com.tg.data.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGLog;

public class DeviceTypeHelper {
    public static final String TAG = "DeviceTypeHelper";
    public static final String DEVICE_WIFI = "wifi";
    public static final String DEVICE_LAMP = "LampCamWifi"; // 灯笼设备
    public static final String DEVICE_WEB_LAMP = "LampWebCam"; // 灯笼设备
    private static final String DEVICE_DRWIFI = "drwifi"; // 行车记录仪
    private static final String DEVICE_LPWIFI = "lpwifi"; // 低功耗设备
    public static final String DEVICE_DRSIM = "drsim"; // 行车记录仪
    private static final String DEVICE_LPSIM = "lpsim"; // 低功耗设备

    private static final String DEVICE_BIRD_FEEDER = "birdfeeder";
    private static final String DEVICE_BIRD_FEEDER_WIFI = "birdfeederwifi";
    private static final String DEVICE_BIRD_FEEDER_LP_WIFI = "lpbirdfeederwifi";
    private static final String DEVICE_BIRD_FEEDER_SIM = "birdfeedersim";

    private static final String LOCK_BELL_URL = "c=lockbell";
    public static final String DEVICE_LOCKBELL = "lockbell"; // 锁门铃设备
    public static final String DEVICE_LPLOCKBELL = "lplockbell"; // 低功耗锁门铃设备
    public static final String DEVICE_DOORBELL = "doorbellwifi"; // 门铃设备
    public static final String DEVICE_LPDOORBELL = "lpdoorbellwifi"; // 低功耗门铃设备
    public static final String DEVICE_SIM = "sim";
    private static final String DEVICE_LAN = "lan";
    private static final String DEVICE_LP = "lp";

    public static final String DEVICE_LPDRSIM = "lpdrsim";

    /**
     * Substring match, so it is true for all four bird-feeder constants, including
     * "lpbirdfeederwifi".
     */
    public static boolean isBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_BIRD_FEEDER);
    }

    public static boolean isWIFIBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(DEVICE_BIRD_FEEDER_WIFI);
    }

    public static boolean isLpWIFIBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(DEVICE_BIRD_FEEDER_LP_WIFI);
    }

    public static boolean isSimBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(DEVICE_BIRD_FEEDER_SIM);
    }

    /**
     * 是否行车记录仪
     */
    public static boolean isCar(String deviceType) {
        // Any type containing "dr" counts, e.g. "drwifi", "drsim" and "lpdrsim".
        return !StringUtils.isEmpty(deviceType) && deviceType.contains("dr");
    }

    public static boolean isLamp(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && (deviceType.equalsIgnoreCase(DEVICE_LAMP) || deviceType.equalsIgnoreCase(DEVICE_WEB_LAMP));
    }

    public static boolean isWifiDevice(String deviceType) {
        // Case-sensitive, so "LampCamWifi" (capital W) is not a wifi device here, while
        // "birdfeederwifi" and "doorbellwifi" are.
        return !TextUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_WIFI);
    }

    public static boolean isOnlyWifiDevice(String deviceType) {
        // Exact, case-sensitive match only: "lpwifi" and "drwifi" give false.
        return !TextUtils.isEmpty(deviceType) && deviceType.equals(DEVICE_WIFI);
    }

    public static boolean isLanDevice(String deviceType) {
        // The constant is on the left, so a null type gives false rather than throwing.
        return DEVICE_LAN.equals(deviceType);
    }

    public static boolean is4GDevice(String deviceType) {
        // Gives the same result as hasSimCard: true for "sim", "drsim", "lpsim", "lpdrsim" and
        // "birdfeedersim".
        return !StringUtils.isEmpty(deviceType) && (deviceType.contains(DEVICE_SIM));
    }

    public static boolean isLockBell(String deviceType) {
        // Substring match, so "lplockbell" also passes; isPassiveLockBell below accepts only
        // "lockbell" itself, ignoring case.
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_LOCKBELL);
    }

    public static boolean isPassiveLockBell(String deviceType) {
        return StringUtils.equalsIgnoreCase(deviceType, DEVICE_LOCKBELL);
    }

    public static boolean isLpLockBell(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_LPLOCKBELL);
    }

    public static boolean isLockBellCode(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        // Lower-cased first so that "C=LockBell" in the id still matches.
        String ids = id.toLowerCase();
        return ids.contains(LOCK_BELL_URL);
    }

    //是否配了sim卡
    public static boolean hasSimCard(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.contains("sim");
    }

    //行车记录仪相关判断也在此加
    public static boolean isCarWifiDevice(String deviceType) {
        return DEVICE_DRWIFI.equals(deviceType);
    }

    // 4G低功耗
    public static boolean isBattery4GDevice(String deviceType) {
        return DEVICE_LPSIM.equals(deviceType);
    }

    // WIFI低功耗
    public static boolean isBatteryWifiDevice(String deviceType) {
        return DEVICE_LPWIFI.equals(deviceType);
    }

    public static boolean isBatteryDevice(String deviceType) {
        // Doorbells count as battery devices even without "lp", e.g. "doorbellwifi".
        if (isDoorBell(deviceType)) {
            return true;
        }

        // Any type containing "lp" except exactly "lplockbell" (ignoring case): "lpsim" gives
        // true, "lplockbell" gives false.
        return !StringUtils.isEmpty(deviceType) && deviceType.contains("lp")
                && !deviceType.equalsIgnoreCase(DEVICE_LPLOCKBELL);
    }

    public static boolean isDoorBell(String deviceType) {
        return isActiveDoorBellDevice(deviceType) || isPassiveDoorBellDevice(deviceType);
    }

    public static boolean isPassiveDoorBellDevice(String deviceType) {
        return DEVICE_DOORBELL.equalsIgnoreCase(deviceType);
    }

    public static boolean isActiveDoorBellDevice(String deviceType) {
        return DEVICE_LPDOORBELL.equalsIgnoreCase(deviceType);
    }

    public static String getMultiChannels(String capability) {
        // Empty input and parse failures give "", but a parsed object without a "MultiChannels"
        // key returns whatever getString yields for a missing key.
        if (TextUtils.isEmpty(capability)) {
            return "";
        }
        try {
            JSONObject jsonObject = JSON.parseObject(capability);
            if (jsonObject != null) {
                return jsonObject.getString("MultiChannels");
            }
        } catch (Throwable e) {

        }
        return "";
    }

    public static boolean isBattery(String device_attribute) { //判断是否是太阳能/电池电
        // Solar counts as a kind of battery power, so {"power":"solar"} makes this true.
        return isContains(device_attribute, "power", "battery") || isSolar(device_attribute);
    }

    public static boolean isSolar(String device_attribute) { //太阳能是属于电池电的子项
        return isContains(device_attribute, "power", "solar");
    }

    // 判断JSON中某个字段的值是否包含某个类型
    public static boolean isContains(final String data, String prefix, final String targetPower) {
        if (StringUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject != null) {
                // If the key is missing, getString yields null, and the resulting exception is
                // caught and turned into false. Both sides are lower-cased, so the match ignores
                // case: {"power":"Battery"} with target "battery" gives true.
                String power = jsonObject.getString(prefix).toLowerCase();
                return power.contains(targetPower.toLowerCase());
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public static boolean isPPCS(String device_attribute) { // 判断是否是ppcs
        return isContains(device_attribute, "protocol", "ppcs");
    }

    public static boolean isWebrtc(String device_attribute) { // 判断是否是webrtc
        // Substring test: "tgwebrtc2" contains "tgwebrtc", so a webrtc2 device also passes this
        // check.
        return isContains(device_attribute, "protocol", "tgwebrtc");
    }

    public static boolean isWebrtc2(String device_attribute) { // 判断是否是webrtc2
        return isContains(device_attribute, "protocol", "tgwebrtc2");
    }

    public static boolean isRelay(String device_attribute) {
        return isContains(device_attribute, "protocol", "tgrelay");
    }

    public static boolean isLampCtrl(String capability) { // 判断是否支持灯控

        if (TextUtils.isEmpty(capability)) {
            return false;
        }
        // This method has no try block, unlike getMultiChannels and isContains, so malformed JSON
        // is not caught here.
        JSONObject jsonObject = JSON.parseObject(capability);
        TGLog.d(TAG, "jsonObject = " + jsonObject);
        // Requires a "udf" object containing a "lamp_ctrl" key; only the value 1 enables lamp
        // control, e.g. {"udf":{"lamp_ctrl":1}}.
        if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null
                && jsonObject.getJSONObject("udf").containsKey("lamp_ctrl")) {
            int lampCtrl = jsonObject.getJSONObject("udf").getIntValue("lamp_ctrl");
            TGLog.d(TAG, "lamp_ctrl = " + lampCtrl);
            return lampCtrl == 1;
        }
        return false;
    }
}
