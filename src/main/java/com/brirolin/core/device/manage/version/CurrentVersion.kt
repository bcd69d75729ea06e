package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

//"current_version": {
//    "model_id": "string",
//    "version": "2.2.2",
//    "sdkver": 0
//}
data class CurrentVersion(
    @SerializedName("model_id")
    var id: String? ="",

    @SerializedName("version")
    var version: String? ="",

    @SerializedName("sdkver")
    var sdkVersion: Int? = 0
)
