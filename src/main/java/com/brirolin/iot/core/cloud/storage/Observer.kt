package com.brirolin.iot.core.cloud.storage

/**
 * Results of an ObjectStorage; time is the playback time (ms) of the downloaded file.
 */
interface Observer {
    fun onConfiguredSuccess()

    fun onConfiguredFailure(code: Int, message: String)

    fun onDownloadStart(time: Long)

    fun onDownloadSuccess(data: ByteArray, time: Long)

    fun onDownloadFailure(code: Int, message: String, time: Long)
}
