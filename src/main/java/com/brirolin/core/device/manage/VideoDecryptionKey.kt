/*
 * Holds a video decryption key read by Gson as type and value strings, both defaulting to empty.
 */
package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class VideoDecryptionKey(
    @SerializedName("key_type") var type: String? = "",
    @SerializedName("key_value") var value: String? = ""
)
