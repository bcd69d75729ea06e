/*
 * Base class for push clients: holds the Context given to init, a device id and the last error
 * text, and names the manifest meta-data keys and value prefixes that PushUtils reads.
 */
package com.brirolin.ai.iot.client.sample.utils;

import android.content.Context;

public abstract class BasePusher {
    public static final String SP_NAME = "tg_push_config";
    public static final String SP_NAME_KEY = "tg_push_id";

    public static final String MI_PUSH_APPID = "com.mi.push.api_id";
    public static final String MI_PUSH_APPKEY = "com.mi.push.app_key";
    public static final String OPPO_PUSH_APPKEY = "com.oppo.push.apikey";
    public static final String OPPO_PUSH_APPSECRET = "com.oppo.push.appsecret";
    public static final String VIVO_PUSH_APPID = "com.vivo.push.app_id";
    public static final String VIVO_PUSH_APPKEY = "com.vivo.push.api_key";
    public static final String HUAWEIPUSH_APPID = "com.huawei.hms.client.appid";
    public static final String HONOR_PUSH_APPID = "com.hihonor.push.app_id";
    /**
     * Removed from String meta-data values by PushUtils.isEmpty before the emptiness check.
     */
    public static final String MI_PREFIX = "mi_";
    public static final String OPPO_PREFIX = "oppo_";


    protected Context context;
    protected String deviceId = "";


    /**
     * Holds "-1" until setErrorMsg replaces it; codes "7" and "bad" give
     * "errorcode:7,errorMessage:bad".
     */
    public String errorMsg = "-1";

    public void init(Context context) {
        this.context = context;
    }


    public void setErrorMsg(String errorCode, String errorMessage) {
        this.errorMsg = String.format("errorcode:%s,errorMessage:%s", errorCode, errorMessage);
    }

}
