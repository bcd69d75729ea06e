/*
 * Holds the temporary credentials and bucket location for cloud storage, read from the token
 * endpoint's JSON by Gson using the SerializedName keys. ObjectStorageFactory picks a client from
 * platform, and ObjectStorageService builds object paths from rootPath. Because this is a data
 * class, copy lets the service log a version with the secret and security token masked. Every
 * field is nullable, with an empty or zero default.
 */
package com.brirolin.iot.core.cloud.storage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.tg.data.http.entity.OssTokenBean

@NotProguard
data class StorageAccessToken(
    @SerializedName("end_point")
    var endPoint: String? = "",
    @SerializedName("bucket")
    var bucket: String? = "",
    @SerializedName("ossid")
    var storageId: String? = "",
    @SerializedName("region_id")
    var region: String? = "",
    @SerializedName("access_key_id")
    var accessKeyId: String? = "",
    @SerializedName("access_key_secret")
    var accessKeySecret: String? = "",
    @SerializedName("security_token")
    var securityToken: String? = "",
    @SerializedName("expiration")
    var expiration: String? = "",
    @SerializedName("expiration_int")
    var expirationAtSecond: Long? = 0,
    @SerializedName("root_path")
    var rootPath: String? = "",
    @SerializedName("platform")
    var platform: String? = "",
    @SerializedName("url")
    var url: String? = ""
) {
    companion object {
        /**
         * Converts the older OssTokenBean field by field. Its from field supplies platform, so
         * that value decides which client the factory builds.
         */
        fun fromDeprecated(deprecated: OssTokenBean): StorageAccessToken {
            return StorageAccessToken(
                endPoint = deprecated.endPoint,
                bucket = deprecated.bucket,
                storageId = deprecated.ossid,
                region = deprecated.region_id,
                accessKeyId = deprecated.accessKeyId,
                accessKeySecret = deprecated.accessKeySecret,
                securityToken = deprecated.securityToken,
                expiration = deprecated.expiration,
                expirationAtSecond = deprecated.expiration_int,
                rootPath = deprecated.rootPath,
                platform = deprecated.from,
                url = deprecated.url
            )
        }
    }
}
