/*
 * Holds the text and image fields for a binding type's guide step and its failure step. It is
 * carried as BindingDeviceGroup.extra, and every field defaults to an empty string.
 */
package com.brirolin.feature.device.binding.type

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class BindingDeviceSupport(
    @SerializedName("guideTitle") var guideTitle: String? = "",
    @SerializedName("guideDesc") var guideDesc: String? = "",
    @SerializedName("guideImage") var guideImage: String? = "",
    @SerializedName("guideCheckedText") var guideCheckedText: String? = "",

    @SerializedName("failedTitle") var failedTitle: String? = "",
    @SerializedName("failedDesc") var failedDesc: String? = "",
    @SerializedName("failedImage") var failedImage: String? = ""
)
