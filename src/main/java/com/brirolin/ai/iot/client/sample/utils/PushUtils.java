/*
 * Decides which push channels are configured by reading the app's manifest meta-data. Each
 * is...Enable method fetches the meta-data Bundle through getApplicationBundle and requires every
 * key for that channel to be non-empty according to isEmpty, while getBundleValue reads a single
 * string value through its own lookup.
 */
package com.brirolin.ai.iot.client.sample.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class PushUtils {

    // 几个推送的配置
    public static boolean isOppoEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        boolean enable = !isEmpty(bundle, BasePusher.OPPO_PUSH_APPKEY) && !isEmpty(bundle, BasePusher.OPPO_PUSH_APPSECRET);
        return enable;
    }

    /**
     * Returns true for a null bundle or a missing key. A String value counts as empty if nothing
     * is left after removing every occurrence of the two prefixes, so "oppo_" or "mi_" alone is
     * empty; any other type is turned into text with String.valueOf, so a number such as 0 becomes
     * "0" and counts as set.
     */
    public static boolean isEmpty(Bundle bundle, String key) {
        if (bundle == null) {
            return true;
        }
        Object value = bundle.get(key);
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            value = ((String) value).replace(BasePusher.OPPO_PREFIX, "").replace(BasePusher.MI_PREFIX, "");
        } else {
            value = String.valueOf(value);
        }
        return TextUtils.isEmpty((String) value);
    }


    public static boolean isHuaweiEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        boolean enable = !isEmpty(bundle, BasePusher.HUAWEIPUSH_APPID);
        return enable;
    }


    public static boolean isHonorEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        boolean enable = !isEmpty(bundle, BasePusher.HONOR_PUSH_APPID);
        return enable;
    }

    public static boolean isVivoEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        boolean enable = !isEmpty(bundle, BasePusher.VIVO_PUSH_APPID) && !isEmpty(bundle, BasePusher.VIVO_PUSH_APPKEY);
        return enable;
    }


    public static boolean isMiEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        boolean enable = !isEmpty(bundle, BasePusher.MI_PUSH_APPID) && !isEmpty(bundle, BasePusher.MI_PUSH_APPKEY);
        return enable;
    }


    public static Bundle getApplicationBundle(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            // Returns null if the package lookup fails, which isEmpty treats as an empty bundle.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                return bundle;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getBundleValue(Context context, String key, String defValue) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                // Falls back to defValue when there is no bundle or no value for the key; a found
                // value is trimmed, and null comes back only when defValue is null.
                String value = bundle == null ? defValue : bundle.getString(key, defValue);
                return value == null ? null : value.trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
