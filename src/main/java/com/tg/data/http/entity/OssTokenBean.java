/*
 * Holds an object-storage access token that the server returns as JSON. Gson's @SerializedName
 * maps the snake_case keys onto camelCase fields, and the other fields are read under their own
 * names. Callers read the credentials and location through getters. The is…Oss checks pick the
 * storage platform, each one comparing "from" with a single ObjectStorageFactory constant.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;
import com.brirolin.iot.core.cloud.storage.ObjectStorageFactory;

/**
 * Object-storage access token from the server. The JSON keys match StorageAccessToken, except
 * that the platform comes under the legacy key "from".
 */
public class OssTokenBean {

    @SerializedName("end_point")
    private String endPoint;
    private String bucket;
    private String ossid;
    private String region_id;
    @SerializedName("access_key_id")
    private String accessKeyId;
    @SerializedName("access_key_secret")
    private String accessKeySecret;
    @SerializedName("security_token")
    private String securityToken;
    private String expiration;
    /**
     * Stored apart from the String expiration; if the key is absent from the JSON it stays 0.
     */
    private long expiration_int;
    @SerializedName("root_path")
    private String rootPath;
    private String from;
    private String url;

    public String getEndPoint() {
        return endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getOssid() {
        return ossid;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public long getExpiration_int() {
        return expiration_int;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getFrom() {
        return from;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Written as constant.equals(from), so a missing "from" (null) makes this check and every
     * check below return false instead of throwing.
     */
    public boolean isAliyunOss() {
        return ObjectStorageFactory.PLATFORM_ALI.equals(from);
    }

    public boolean isTencentCloudOss() {
        return ObjectStorageFactory.PLATFORM_TENCENT.equals(from);
    }

    public boolean isOracleOss() {
        return ObjectStorageFactory.PLATFORM_ORACLE.equals(from);
    }

    public boolean isAwsOss() {
        return ObjectStorageFactory.PLATFORM_AWS.equals(from);
    }

    public boolean isCtyunOss() {
        return ObjectStorageFactory.PLATFORM_CT.equals(from);
    }

    public boolean isTelecomOss() {
        return ObjectStorageFactory.PLATFORM_TELECOM.equals(from);
    }

    public boolean isUnicomOss() {
        return ObjectStorageFactory.PLATFORM_UNICOM.equals(from);
    }
}
