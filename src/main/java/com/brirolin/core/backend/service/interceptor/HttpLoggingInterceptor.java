package com.brirolin.core.backend.service.interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * http request拦截器
 */
public class HttpLoggingInterceptor implements Interceptor {

    public static final String TAG = "_HTTP_INTERCEPT_";

    public static final String SP_KEY = "http_intercept_switch";
    public static final List<InterceptRequest> interceptRequests = new ArrayList<>();

    public static boolean enableCache = false;
    public static boolean enableLogging = true;
    /**
     * base64
     */
    public static boolean encrypt = false;

    /**
     * Restores the cache switch saved by updateSwitch. It is false when never set.
     */
    public static void init(Context context) {
        enableCache = PreferenceUtil.getBoolean(context, SP_KEY, false);
    }

    /**
     * Persists the switch so that init restores it on the next start.
     */
    public static void updateSwitch(Context context, boolean state) {
        enableCache = state;
        PreferenceUtil.setBoolean(context, SP_KEY, enableCache);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        String requestUrl = request.url().toString();
        // for user data safety.
        if (requestUrl.endsWith("v2/user/login")
                || requestUrl.endsWith("v2/user/signup")
                || requestUrl.contains("v2/user/pwd")
        ) {
            TGLog.i(TAG, "[intercept] url ========== " + requestUrl);
            TGLog.i(TAG, "[intercept]  |__ for user data safety, skip.");
            return chain.proceed(request);
        }

        String requestParam = "";
        StringBuilder logResult = new StringBuilder();
        // cURL参数
        StringBuilder logCUrl = new StringBuilder();
        StringBuilder logHeader = new StringBuilder();

        logCUrl.append(" -X ");
        logCUrl.append(request.method());
        logResult.append("    [method] ");
        logResult.append(request.method());
        logResult.append("\n");

        // 解析头部header
        boolean hasHeader = false;
        // Any failure while reading headers is ignored, and whatever was collected so far is kept.
        try {
            if (request.headers() != null) {
                Map<String, List<String>> headerMap = request.headers().toMultimap();
                for (String key : headerMap.keySet()) {
                    if (headerMap.get(key) != null) {
                        hasHeader = true;
                        List<String> value = headerMap.get(key);
                        logResult.append("    [header] ");
                        logResult.append(key);
                        logResult.append(" --> ");
                        logResult.append(value);
                        logResult.append("\n");

                        // cURL -H
                        for (String itemValue : value) {
                            logCUrl.append(" -H \"");
                            logCUrl.append(key);
                            logCUrl.append(": ");
                            logCUrl.append(itemValue);
                            logCUrl.append("\"");
                            logCUrl.append(" ");

                            logHeader.append(key);
                            logHeader.append(": ");
                            logHeader.append(itemValue);
                            logHeader.append("\n");
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        // Without this, a POST replayed from the logged cURL would carry no content type. It is
        // only added when no headers were found.
        if (!hasHeader && request.method().equals("POST") && !logCUrl.toString().toLowerCase().contains("content-type")) {
            logCUrl.append(" -H \"Content-Type: application/json\" ");
        }
        // 解析参数
        try {
            // Only POST and PATCH bodies are read. The body is written into a local buffer for
            // logging.
            if (request.method().equals("POST") || request.method().equals("PATCH")) {
                if (request.body() != null) {
                    RequestBody requestBody = request.body();
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                    Charset charset = StandardCharsets.UTF_8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        // Uses the charset from the content type, else UTF-8.
                        charset = contentType.charset(charset);
                    }
                    // Octet-stream bodies are logged by length only.
                    if (!contentType.toString().equals("application/octet-stream")) {
                        requestParam = buffer.readString(charset);
                        logResult.append("    [request] params = " + formatJson(requestParam));
                        logResult.append("\n");
                    } else {
                        logResult.append("    [request] contentLength = " + requestBody.contentLength());
                        logResult.append("\n");
                    }
                }
            }
        } catch (Throwable throwable) {
        }

        // 请求
        Response response = chain.proceed(request);

        // 返回数据
        String responseBodyOut = "";
        // Stays 0 when the response is octet-stream or when reading fails before the code is
        // taken.
        int code = 0;
        try {
            String type = "";
            if (response != null
                    && response.body() != null
                    && response.body().contentType() != null) {
                type = response.body().contentType().toString();
            }

            if (!type.equals("application/octet-stream")) { // 屏蔽日志
                code = response.code();
                logResult.append("    [response] code = " + response.code());
                logResult.append("\n");
                if (!TextUtils.isEmpty(response.message())) {
                    logResult.append("    [response] msg = " + response.message());
                    logResult.append("\n");
                }

                ResponseBody responseBody = response.body();
                BufferedSource source = response.body().source();
                // Buffers the whole body into the source. The clone below is read instead, so the
                // body handed back to the caller stays unread.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.getBuffer();
                Buffer cloneBuffer = buffer.clone();

                Charset charset = null;
                if (responseBody.contentType() != null) {
                    charset = responseBody.contentType().charset();
                }
                if (charset == null) {
                    charset = Charset.defaultCharset();
                }

                // Unlike the request side, which falls back to UTF-8, the response falls back to
                // the platform default charset.
                String responseBodyString = cloneBuffer.readString(charset);
                responseBodyOut = responseBodyString;
                responseBodyString = formatJson(responseBodyString);

                logResult.append("    [response] body = " + responseBodyString);
                logResult.append("\n");
            } else {
                logResult.append("    [response] NULL OR IGNORED");
                logResult.append("\n");
            }
        } catch (Throwable throwable) {
            logResult.append("    [response] parsing data error = " + throwable.getMessage());
            logResult.append("\n");
        }

        //打印数据以供分析
        String cUrl = "";
        try {
            // Calls ending in exception_report or /stats are never logged or cached.
            if (enableLogging && !requestUrl.endsWith("exception_report") && !requestUrl.endsWith("/stats")) {
                if (!encrypt) {
                    cUrl = generateCUrl(requestUrl, logCUrl.toString(), formatJson(requestParam));
                    TGLog.i(TAG, "url ========== " + requestUrl + "\n" + logResult, false);
                    TGLog.i(TAG, "cURL: " + cUrl, false);
                } else {
                    // In encrypt mode the log text and the header part of the cURL are
                    // Base64-encoded, while the URL stays plain.
                    String logs = Base64.encodeToString(logResult.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                    String header = Base64.encodeToString(logCUrl.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                    TGLog.i(TAG, "url ========== " + requestUrl + "\n" + logs, false);
                    TGLog.i(TAG, "cURL: " + header, false);
                }
            }
        } catch (Throwable throwable) {
        }

        // cURL is still empty here when logging is off or encrypt is on, because only the plain
        // logging branch builds it.
        if (enableCache && !requestUrl.endsWith("exception_report") && !requestUrl.endsWith("/stats")) {
            InterceptRequest interceptRequest = new InterceptRequest();
            String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            interceptRequest.time = sdf.format(new Date(System.currentTimeMillis()));
            interceptRequest.method = request.method();
            interceptRequest.url = requestUrl;
            interceptRequest.params = formatJson(requestParam);
            interceptRequest.header = logHeader.toString();
            interceptRequest.cURL = cUrl;
            interceptRequest.responseCode = code;
            interceptRequest.responseContent = formatJson(responseBodyOut);

            // The newest entry goes first.
            interceptRequests.add(0, interceptRequest);
        }
        return response;
    }

    public static String generateCUrl(String url, String header, String data) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("curl ");
        stringBuilder.append(header);

        // The text "null" counts as no body, so no --data-binary is added.
        if (data != null && !data.isEmpty() && !data.equals("null")) {
            // Removes every whitespace character, including spaces inside JSON string values, so
            // the pretty-printed body fits on one curl line. Quotes are then escaped for the shell
            // string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(data);
            String dest = m.replaceAll("");

            stringBuilder.append("  --data-binary \"");
            stringBuilder.append(dest.replace("\"", "\\\""));
            stringBuilder.append("\"");
        }

        stringBuilder.append("  --compressed \"");
        stringBuilder.append(url);
        stringBuilder.append("\"");

        return stringBuilder.toString();
    }

    /**
     * Pretty-prints a JSON object, keeping null values. Any input that fails to parse is returned
     * unchanged.
     */
    public static String formatJson(String json) {
        try {
            JSONObject objectTmp = JSON.parseObject(json);
            String jsonPretty = JSON.toJSONString(objectTmp, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat);
            return jsonPretty;
        } catch (Throwable throwable) {
        }
        return json;
    }
}
