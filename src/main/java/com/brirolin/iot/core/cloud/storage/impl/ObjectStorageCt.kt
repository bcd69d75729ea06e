/*
 * Downloads objects over plain HTTP from a base URL taken from the access token, and reports the
 * bytes or the HTTP error to an Observer. configure stores the URL and the observer and reports
 * success without checking either. download joins the URL with a file path, runs a blocking OkHttp
 * call and forwards the result. destroy makes every later download return at once.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog
import okhttp3.Request

class ObjectStorageCt: ObjectStorage {

    private companion object {
        const val TAG = "ObjectStorageService__ObjectStorageCt_"
    }

    private var observer: Observer? = null
    private var url: String = "";

    /**
     * Set only by destroy and never cleared, so once it is true every download call does nothing.
     */
    private var destroyed = false;

    override fun configure(
        context: Context,
        accessToken: StorageAccessToken,
        observer: Observer
    ) {
        TGLog.i(TAG, "[configure] ")

        this.url = accessToken.url?:"";

        observer.onConfiguredSuccess()

        this.observer = observer

        TGLog.i(TAG, "[configure] done.")
    }

    override fun download(filePath: String, playbackTimeMs: Long) {

        if (destroyed) return;

        TGLog.i(TAG, "[download] $filePath")
        val fileUrl = buildString {
            if (!url.endsWith("/")) {
                append("$url/")
            }else {
                append(url)
            }
            append(filePath)
        }
        TGLog.i(TAG, "[download] fileUrl: $fileUrl")
        val request = Request.Builder()
            .url(fileUrl)
            .build()
        // execute() blocks the calling thread until the response arrives, so observer callbacks
        // run on that thread; use closes the response afterward.
        CoreHttpClient.getOkHttpClient().newCall(request).execute().use { response ->
        if (response.isSuccessful) {
            // A missing body returns from download without any observer callback.
            val body = response.body ?: return
            var bytes : ByteArray? = null
            body.byteStream()?.let {
                bytes = it.toByteArray()
            }
            TGLog.i(TAG, "[download]     |____ success: ${bytes?.size}")
            bytes?.let {
                observer?.onDownloadSuccess(it, playbackTimeMs)
            }
        } else {
            TGLog.i(TAG, "[download]     |____ failed: ${response.code}, ${response.message}")
            observer?.onDownloadFailure(response.code, response.message, playbackTimeMs)
        }
        }
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true;
    }
}
