/*
 * Process-wide holder of client identity and session values (package name, language, app id, user
 * token, user id and store channel). These are set through logging setters and later read when
 * building requests. The same values feed three outputs: a query-parameter map, OkHttp request
 * headers and JSON body fields. getQueryParameter is rebuilt on every call from the current fields
 * and the application context, so a later setter call takes effect on the next request. Empty
 * fields fall back to defaults such as the context package name, the "default" channel and the
 * "zh-cn" language.
 */
package com.brirolin.core.backend.service.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;

public class HttpConfigurations {


    public static final String TAG = "HttpConfigurations";

    public static final String CHANNEL_DEFAULT = "default";
    public static final String CHANNEL_GOOGLE = "google";


    /**
     * Selects "google" rather than "default" for both the appstore query value and the
     * X-Tg-App-Store header.
     */
    public boolean isGoogleChannel = false;
    public String packageName;
    public String language;
    public String appId;
    public String userToken;
    public int userId;


    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    public volatile static HttpConfigurations instance = null;


    public static HttpConfigurations getInstance() {
        if (instance == null) {
            synchronized (HttpConfigurations.class) {
                if (instance == null) {
                    instance = new HttpConfigurations();
                }
            }
        }
        return instance;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setGoogleChannel(boolean isGoogleChannel) {
        TGLog.i(TAG, "[setGoogleChannel] " + isGoogleChannel);
        this.isGoogleChannel = isGoogleChannel;
    }

    public boolean isGoogleChannel() {
        return this.isGoogleChannel;
    }

    public void setPackageName(String packageName) {
        TGLog.i(TAG, "[setPackageName] " + packageName);
        this.packageName = packageName;
    }


    public void setLanguage(String language) {
        TGLog.i(TAG, "[setLanguage] " + language);
        this.language = language;
    }


    public void setUserId(int userId) {
        TGLog.i(TAG, "[setUserId] " + userId);
        this.userId = userId;
    }


    public void setUserToken(String userToken) {
        // Only whether the token is empty is logged, never the token value itself.
        TGLog.i(TAG, "[setUserToken] " + (TextUtils.isEmpty(userToken) ? "empty" : "set"));
        this.userToken = userToken;
    }

    public String getUserToken() {
        return this.userToken;
    }


    public int userId() {
        return this.userId;
    }


    public void setAppId(String appId) {
        TGLog.i(TAG, "[setAppId] " + appId);
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }


    /**
     * Mutates the given request body in place. The token is written only when non-empty; otherwise
     * the url tag is logged. The appid is written only when non-empty. Every global query
     * parameter is then merged in.
     */
    public void appendGlobalParams(JSONObject jsonObject, String urlTag) {
        if (!TextUtils.isEmpty(userToken)) {
            jsonObject.put("token", userToken);
        } else {
            TGLog.i(TAG, "no-token for url: " + urlTag);
        }

        if (!TextUtils.isEmpty(appId)) {
            jsonObject.put("appid", appId);
        }
        addQueryParameter2JSon(jsonObject);
    }




    /**
     * Global query parameters
     *
     * @return
     */
    public HashMap<String, String> getQueryParameter() {
        HashMap<String, String> queryMap = new HashMap<>();
        Context context = GlobalApplicationContext.application();
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        // Country comes from the current resource locale; for example, an en-US configuration
        // yields "US" for country_code.
        String country = locale.getCountry();

        if (!TextUtils.isEmpty(packageName)) {
            queryMap.put("pkgname", packageName);
        } else {
            queryMap.put("pkgname", context.getPackageName());
        }

        queryMap.put("version", AppUtil.getVersionName(context));
        queryMap.put("version_no", AppUtil.getVersionNumberMax(context));
        queryMap.put("app_version_no", AppUtil.commitVersionCode(context));
        queryMap.put("appstore", isGoogleChannel ? CHANNEL_GOOGLE : CHANNEL_DEFAULT);
        queryMap.put("platform", "android");
        queryMap.put("country_code", country);
        // The SDK version is sent under two key names with the same value.
        queryMap.put("X-Tg-App-Sdk-Version", AppUtil.sdkVersion());
        queryMap.put("X-Tg-Sdk-Version", AppUtil.sdkVersion());

        if (TextUtils.isEmpty(language)) {
            queryMap.put("language", "zh-cn");
        } else {
            queryMap.put("language", language);
        }
        return queryMap;
    }

    public Headers createHttpHeader(boolean ignoreTokenIfNeed) {
        // Header values use the same fallbacks as the query map, except that a missing app id
        // becomes "default".
        Headers.Builder builder = new Headers.Builder();
        if (!TextUtils.isEmpty(appId)) {
            builder.add("X-Tg-App-Id", appId);
        } else {
            builder.add("X-Tg-App-Id", CHANNEL_DEFAULT);
        }

        if (!TextUtils.isEmpty(packageName)) {
            builder.add("X-Tg-App-Pkgname", packageName);
        } else {
            builder.add("X-Tg-App-Pkgname", GlobalApplicationContext.application().getPackageName());
        }

        builder.add("X-Tg-App-Platform", "android");
        builder.add("X-Tg-Platform", "android");
        builder.add("X-Tg-App-Sdk-Version", AppUtil.sdkVersion());
        builder.add("X-Tg-Sdk-Version", AppUtil.sdkVersion());


        String appVersionName = "";
        // A failed package lookup is swallowed, and the header is then sent with an empty version
        // name.
        try {
            PackageManager packageManager = GlobalApplicationContext.application().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(GlobalApplicationContext.application().getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            // ignore
        }
        builder.add("x-tg-app-version", appVersionName);
        builder.add("X-Tg-App-Store", isGoogleChannel ? CHANNEL_GOOGLE : CHANNEL_DEFAULT);
        builder.add("Accept-Language", TextUtils.isEmpty(language) ? "zh-cn" : language);
        // Passing true omits Authorization even when a token is set. Passing false still omits it
        // when the token is empty.
        if (!ignoreTokenIfNeed) {
            if (!TextUtils.isEmpty(userToken)) {
                builder.add("Authorization", userToken);
            }
        }
        return builder.build();
    }


    /**
     * Add global parameters to URL
     *
     * @param url
     * @return
     */
    public Uri.Builder builderWithQueryParameter(String url, String token) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        HashMap<String, String> queryMap = getQueryParameter();
        // Keys already present in the URL are left untouched. The test is a plain substring match
        // of the key plus '=' against the whole URI string, so for p?language=en the value en is
        // kept while the other global keys are appended.
        for (String key : queryMap.keySet()) {
            String bu = builder.toString();
            if (!bu.contains(key + "=")) {
                builder.appendQueryParameter(key, queryMap.get(key));
            }
        }

        String bu = builder.toString();
        // The token argument, not the stored userToken, is appended unless some token= already
        // appears in the URI.
        if (!bu.contains("token=")) {
            builder.appendQueryParameter("token", token);
        }
        return builder;
    }


    public void addQueryParameter2JSon(JSONObject jsonObjectBody) {
        if (jsonObjectBody == null) {
            return;
        }
        HashMap<String, String> queryMap = getQueryParameter();
        for (String key : queryMap.keySet()) {
            // A version already supplied in the body is kept. Every other global key overwrites
            // any existing value of the same name.
            if ("version".equals(key) && jsonObjectBody.containsKey("version")) {
                TGLog.i(TAG, "[addQueryParameter2JSon] ignore version, because set by user");
                continue;
            }
            jsonObjectBody.put(key, queryMap.get(key));
        }
    }




}
