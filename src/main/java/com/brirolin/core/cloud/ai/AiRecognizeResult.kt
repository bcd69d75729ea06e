/*
 * Holds one detected object: class name, subclass names, confidence scores and box edges xmin,
 * ymin, xmax, ymax. Every field is nullable, so absent JSON keys stay null.
 */
package com.brirolin.core.cloud.ai

import com.google.gson.annotations.SerializedName

data class AiRecognizeResult constructor(
    @SerializedName(value = "class_name")
    val className: String? = null,
    @SerializedName(value = "subclass")
    val subClass :  List<String>? = null,
    @SerializedName(value = "confidence")
    val confidence: List<Double>? = null,
    @SerializedName(value = "xmin")
    val xMin: Int? = null,
    @SerializedName(value = "ymin")
    val yMin: Int? = null,
    @SerializedName(value = "xmax")
    val xMax: Int? = null,
    @SerializedName(value = "ymax")
    val yMax: Int? = null,
){

}
