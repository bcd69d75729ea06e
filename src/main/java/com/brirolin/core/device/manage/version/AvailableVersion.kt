package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

//"target_version": {
//    "version": "2.2.2",
//    "content": "-----"
//}
data class AvailableVersion(
    @SerializedName("version")
    var version: String? = "",

    @SerializedName("content")
    var description: String? = ""
)
