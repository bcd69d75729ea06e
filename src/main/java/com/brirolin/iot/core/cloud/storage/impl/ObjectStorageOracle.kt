/*
 * Fetches objects over HTTP from a base URL in the access token and hands the bytes or an error
 * code to an Observer. configure rejects an empty URL and keeps the observer only when a URL is
 * present. download builds the object URL and runs a blocking OkHttp call inside a catch-all. It
 * reports success only after the response is closed. destroy stops later downloads.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import android.text.TextUtils
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog
import okhttp3.Request

class ObjectStorageOracle: ObjectStorage {

    private companion object {
        const val TAG = "ObjectStorageService__ObjectStorageOracle_"
    }
    private var observer: Observer? = null
    private var url: String = "";

    private var destroyed = false;

    override fun configure(
        context: Context,
        accessToken: StorageAccessToken,
        observer: Observer
    ) {
        TGLog.i(TAG, "[configure] ")
        this.url = accessToken.url?:"";

        // On this path the observer is not stored, so no later download reaches a callback.
        if (TextUtils.isEmpty(url)) {
            observer.onConfiguredFailure(-1, "no url info.")
            TGLog.i(TAG, "[configure] no url info.")
        } else {
            this.observer = observer
            observer.onConfiguredSuccess()
            TGLog.i(TAG, "[configure] done.")
        }
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) return;
        val fileUrl = buildString {
            if (!url.endsWith("/")) {
                append("$url/")
            }else {
                append(url)
            }
            append(filePath)
        }
        TGLog.i(TAG, "[download] $fileUrl")

        var bytes : ByteArray? = null
        try {
            val request = Request.Builder()
                .url(fileUrl)
                .build()
            CoreHttpClient.getOkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // Because use is inline, this return leaves download itself, so a missing body
                    // also skips the success block below and reports nothing.
                    val body = response.body ?: return
                    body.byteStream()?.let {
                        bytes = it.toByteArray()
                    }
                } else {
                    TGLog.i(TAG, "[download]     |____ failed with error: ${response.code}, ${response.message}")
                    observer?.onDownloadFailure(response.code, response.message, playbackTimeMs)
                }
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[download]     |____ failed with exception: ${e.message}")
            observer?.onDownloadFailure(-1, e.message.toString(), playbackTimeMs)
        }

        // bytes stays null on every failure path, so success is sent only when the body was read,
        // and only after the response has been closed.
        bytes?.let {
            TGLog.i(TAG, "[download]     |____ success: ${it.size}")
            observer?.onDownloadSuccess(it, playbackTimeMs)
        }
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true;
    }
}
