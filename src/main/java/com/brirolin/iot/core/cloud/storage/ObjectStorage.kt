package com.brirolin.iot.core.cloud.storage

import android.content.Context

/**
 * Client of one object-storage platform: configure() with the access token, then download the
 * files; results go to the Observer.
 */
interface ObjectStorage {
    fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer)

    fun download(filePath: String, playbackTimeMs: Long)

    fun destroy()
}
