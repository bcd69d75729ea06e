// Stand-in for Tencent COS Android: CosXmlServiceConfig and its Builder.
package com.tencent.cos.xml;

import com.tencent.qcloud.core.http.QCloudHttpRetryHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The COS SDK's config also carries settings such as connection and socket time-outs; this stub
 * keeps only these five.
 */
public class CosXmlServiceConfig {
    final boolean https;
    final String region;
    final String hostFormat;
    final Map<String, String> headers;
    final QCloudHttpRetryHandler retryHandler;

    private CosXmlServiceConfig(Builder builder) {
        https = builder.https;
        region = builder.region;
        hostFormat = builder.hostFormat;
        headers = builder.headers;
        retryHandler = builder.retryHandler;
    }

    public static class Builder {
        private boolean https = true;
        private String region;
        private String hostFormat = "${bucket}.cos.${region}.myqcloud.com";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private QCloudHttpRetryHandler retryHandler = new QCloudHttpRetryHandler();

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setHostFormat(String hostFormat) {
            this.hostFormat = hostFormat;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setRetryHandler(QCloudHttpRetryHandler retryHandler) {
            this.retryHandler = retryHandler;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
