// Stand-in for Xiaomi push: MiPushClient; registration answers with a reg id made here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a random reg id locally on first registration and returns it at once, unlike Xiaomi push,
 * which registers with its server asynchronously.
 */
public class MiPushClient {
    private static String regId;

    public interface ICallbackResult<R> {
        void onResult(R result);
    }

    public static class TokenResult {
        private final int resultCode;
        private final String token;

        TokenResult(int resultCode, String token) {
            this.resultCode = resultCode;
            this.token = token;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "TokenResult{resultCode=" + resultCode + ", token=" + token + "}";
        }
    }

    public static void registerToken(Context context, String appId, String appKey, String region, ICallbackResult<TokenResult> callback) {
        registerPush(context, appId, appKey);
        callback.onResult(new TokenResult(0, regId));
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) regId = UUID.randomUUID().toString().replace("-", "");
    }

    public static void enablePush(Context context) {
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
