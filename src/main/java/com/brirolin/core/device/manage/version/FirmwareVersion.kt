package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

//deviceId = "string" ->
//{
//  "current_version": {
//      "model_id": "string",
//      "version": "2.2.2",
//      "sdkver": 0
//  },
//  "target_version": {
//      "version": "2.2.2",
//      "content": "-----"
//  }
//}
data class FirmwareVersion(
    @SerializedName("current_version")
    var current: CurrentVersion? = null,

    @SerializedName("target_version")
    var available: AvailableVersion? = null
)
