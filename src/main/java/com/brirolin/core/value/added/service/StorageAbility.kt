/*
 * Gson model of recording and retention settings read from snake_case JSON keys.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves that field null; the
 * recording_image_max key is read into recordingImageCount.
 */
data class StorageAbility(

    @SerializedName("recording_mode")
    var recordingMode: String?,

    @SerializedName("recording_content")
    var recordingContent: List<String>?,

    @SerializedName("recording_ahead")
    var recordingAhead: Int?,

    @SerializedName("recording_duration")
    var recordingDuration: Int?,

    @SerializedName("recording_image_max")
    var recordingImageCount: Int?,

    @SerializedName("recording_image_span")
    var recordingImageSpan: Int?,

    @SerializedName("keep_days")
    var keepDays: Int?
)
