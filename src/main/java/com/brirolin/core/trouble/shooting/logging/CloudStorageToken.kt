/*
 * Holds a cloud storage credential record parsed from JSON by Gson. Each property is filled from
 * the key in its SerializedName annotation, so Kotlin names can differ from the wire keys:
 * expirationTime, for example, reads "Expiration_int".
 */
package com.brirolin.core.trouble.shooting.logging

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Any
 * key missing from the JSON leaves its field null, or 0 for expirationTime.
 */
@NotProguard
data class CloudStorageToken(

    @SerializedName("from")
    var from: String? = null,

    @SerializedName("endPoint")
    var endPoint: String? = null,

    @SerializedName("AccessKeyId")
    var accessKeyId: String? = null,

    @SerializedName("AccessKeySecret")
    var accessKeySecret: String? = null,

    @SerializedName("SecurityToken")
    var securityToken: String? = null,

    @SerializedName("Expiration")
    var expiration: String? = null,

    @SerializedName("Expiration_int")
    var expirationTime: Int = 0,

    @SerializedName("bucket")
    var bucket: String? = null,

    @SerializedName("rootPath")
    var rootPath: String? = null,

    @SerializedName("region_id")
    var regionId: String? = null
)
