/*
 * Gson model of a list response that pairs the value under des_key with the items array of
 * CloudRecord entries, and either may be null.
 */
package com.brirolin.core.media.source.impl.cloud

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@Deprecated(message = "Use CloudVideoIndex instead", replaceWith = ReplaceWith(""), DeprecationLevel.WARNING)
@NotProguard
data class CloudRecordCollection(
    @SerializedName("des_key")
    var decryptKey: String? = "",
    @SerializedName("items")
    var events: MutableList<CloudRecord>? = null
)
