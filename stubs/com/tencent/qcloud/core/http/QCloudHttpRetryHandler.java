// Stand-in for Tencent QCloud foundation: QCloudHttpRetryHandler, asked after a failed request
// whether to try it again.
package com.tencent.qcloud.core.http;

import okhttp3.Request;
import okhttp3.Response;

public class QCloudHttpRetryHandler {
    public boolean shouldRetry(Request request, Response response, Exception exception) {
        return true;
    }
}
