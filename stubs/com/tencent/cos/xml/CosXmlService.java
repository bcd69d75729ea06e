// Stand-in for Tencent COS Android: CosXmlService. Objects are fetched with a plain HTTP GET from
// <scheme>://<host>/<cosPath>, the host made from the config's host format (default
// "<bucket>.cos.<region>.myqcloud.com"). The system property "cos.endpoint" (e.g.
// "http://127.0.0.1:8080") replaces scheme and host, so a test can point it at this machine.
// Requests are not signed; with a credential provider its session token is sent as
// x-cos-security-token.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CosXmlService {
    private static final int MAX_TRIES = 3;

    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;
    private final OkHttpClient client = new OkHttpClient();

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this(context, config, null);
    }

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public String objectUrl(String bucket, String cosPath) {
        String base = System.getProperty("cos.endpoint");
        if (base == null || base.isEmpty()) {
            String host = config.hostFormat.replace("${bucket}", bucket).replace("${region}", String.valueOf(config.region));
            base = (config.https ? "https://" : "http://") + host;
        }
        return base.replaceAll("/+$", "") + "/" + cosPath.replaceAll("^/+", "");
    }

    /**
     * Fetches the object into the file, retrying while the retry handler agrees. Throws
     * IOException for a network failure and CosXmlServiceException for an error status.
     */
    public int getObject(String bucket, String cosPath, File saveFile) throws IOException, CosXmlServiceException {
        Request.Builder builder = new Request.Builder().url(objectUrl(bucket, cosPath));
        for (Map.Entry<String, String> header : config.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (credentialProvider != null) {
            QCloudLifecycleCredentials credentials = credentialProvider.getCredentials();
            if (credentials instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) credentials).getToken() != null) {
                builder.header("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
        }
        Request request = builder.build();
        for (int tries = 1; ; tries++) {
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    try (InputStream in = response.body().byteStream()) {
                        Files.copy(in, saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    return response.code();
                }
                if (tries >= MAX_TRIES || response.code() < 500 || !config.retryHandler.shouldRetry(request, response, null)) {
                    throw new CosXmlServiceException(response.code(), response.message());
                }
            } catch (IOException e) {
                if (tries >= MAX_TRIES || !config.retryHandler.shouldRetry(request, null, e)) {
                    throw e;
                }
            }
        }
    }
}
