/*
 * Constants for device-match polling: one request every 1000 ms, at most 200 tries, about 200 s.
 */
package com.brirolin.module.add.match;

/**
 * 设备匹配轮询
 */
public class DeviceMatchPolling {
    public static final String TAG = "DeviceMatchQuery";

    /**
     * 请求间隔
     */
    public static final int POLLING_DELAY = 1000;
    /**
     * 轮询次数上限
     */
    public static final int MAX_POLLING_COUNT = 200;

}
