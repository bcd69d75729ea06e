/*
 * Shared mutable base URLs, which EnvironmentProxy fills in at runtime, plus constant endpoint
 * paths that are appended to them. Only the hub has a starting value; the other hosts stay empty
 * until configured.
 */
package com.brirolin.core.backend.service.api;

public class CoreApiUrl {

    public static String TG_HUB = "https://ep.vendor.example";
    public static String TG_HOST = "";
    public static String TG_OPEN_API_HOST = "";
    public static String TG_WS = "";
    public static String TG_STATIC = "";
    public static String TG_UPLOAD_LOG = "";

    public static final String OSS_DEVICE_TOKEN = "/device/token";//获取oss token
    public static final String DEVICE_BIND = "/device/bind";
    public static final String APP_PUSH_UPDATE = "/app/user/push/update";
    public static final String DEVICE_MATCH = "/device/matching";

    public static final String SERVER_HUB = "/service";

}
