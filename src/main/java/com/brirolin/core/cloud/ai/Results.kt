/*
 * Holds the recognition reply's list of detected objects and its total count.
 */
package com.brirolin.core.cloud.ai

import com.google.gson.annotations.SerializedName

data class Results constructor(
    @SerializedName(value = "items")
    val items: List<AiRecognizeResult>? = null,
    @SerializedName(value = "total")
    val total : Int? = null
)
