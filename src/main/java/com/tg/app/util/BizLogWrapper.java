/*
 * Forwards log uploads to one pluggable BizLogger held in a static field, and times named events
 * for that logger. Until setInstance supplies a logger, and whenever the field is null, every
 * upload call is a silent no-op. uploadEventStart stores a start time in the shared events map
 * under the event name. uploadEventEnd reads that time back, builds a parameter map with device
 * details and timing, sends it through uploadLog and then drops the entry.
 */
package com.tg.app.util;

import android.os.Build;
import android.text.TextUtils;

import com.brirolin.base.toolkit.DateUtil;

import java.util.HashMap;

public class BizLogWrapper {
    public static BizLogger instance;

    public static void uploadLogN(final String TAG, String uri) {
        if (instance != null) {
            instance.uploadLogN(TAG, uri);
        }
    }

    public static void uploadLogE(final String TAG, String uri) {
        if (instance != null) {
            instance.uploadLogE(TAG, uri);
        }
    }

    public static void uploadLog(HashMap<String, String> params) {
        if (instance != null) {
            instance.uploadLog(params);
        }
    }

    public static void setInstance(BizLogger instance) {
        BizLogWrapper.instance = instance;
    }

    public interface BizLogger {
        void uploadLogN(final String TAG, String uri);

        void uploadLogE(final String TAG, String uri);

        void uploadLog(HashMap<String, String> params);
    }

    /**
     * Keyed by event name; each value holds only the start time in milliseconds under
     * EVENT_START_AT. Starting the same name a second time replaces the first start.
     */
    public static HashMap<String, HashMap<String, Object>> events = new HashMap<>();
    public static String EVENT_START_AT = "event_start";
    public static String EVENT_END_AT = "event_end";
    public static String EVENT_TIME_USED = "event_time_used";
    public static String EVENT_NAME = "event";

    public static void uploadEventStart(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        HashMap<String, Object> info = new HashMap<>();
        info.put(EVENT_START_AT, System.currentTimeMillis());
        events.put(event, info);
    }

    /**
     * A null detail is still stored under the "detail" key, with a null value.
     */
    public static void uploadEventEnd(String event, String detail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("detail", detail);
        uploadEventEnd(event, params);
    }

    /**
     * Caller entries are copied in first, so the event, phone and android keys overwrite any
     * caller values that use those names.
     */
    public static void uploadEventEnd(String event, HashMap<String, String> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        HashMap<String, Object> info = events.get(event);
        long now = System.currentTimeMillis();

        HashMap<String, String> apiParam = new HashMap<>();
        if (params != null) {
            apiParam.putAll(params);
        }
        apiParam.put(EVENT_NAME, event);
        apiParam.put("phone", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));
        apiParam.put("android", Build.VERSION.RELEASE);
        // Taken when uploadEventStart was never called for this name or an earlier end already
        // consumed the entry; only the current time is sent.
        if (info == null) {//没有录入开始
            apiParam.put("event_time", DateUtil.getStrToTime(now));
        } else {
            long start = (long) info.get(EVENT_START_AT);
            apiParam.put(EVENT_START_AT, DateUtil.getStrToTime(start));
            apiParam.put(EVENT_END_AT, DateUtil.getStrToTime(now));
            // E.g. a start of 1000 and a now of 1250 give "250ms".
            apiParam.put(EVENT_TIME_USED, String.format("%dms", now - start));
        }
        // The entry is removed right after this upload, so ending the same event again without a
        // new start falls into the no-start branch.
        uploadLog(apiParam);
        //移除
        events.remove(event);
    }

    public static void uploadEventEnd(String event) {
        uploadEventEnd(event, new HashMap<>());
    }
}
