/*
 * Downloads objects either through the Alibaba OSS SDK or, for buckets whose name ends in -cdn,
 * with a plain HTTP GET against the token's endpoint. configure picks the route by leaving
 * ossClient null for CDN buckets, and download branches on that null check. Both routes are
 * asynchronous: the OSS task reports through the SDK callback, while CDN results are posted to the
 * main looper. The latest OSS task and CDN call are kept so that destroy can cancel them, and the
 * destroyed flag makes later downloads return without a callback.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class ObjectStorageAli : ObjectStorage {

    /**
     * Null before configure, for CDN buckets and after destroy; download uses the CDN path
     * whenever it is null.
     */
    private var ossClient: OSSClient? = null
    /**
     * Holds only the most recent OSS request, since each new download replaces it, so destroy
     * cancels just that one.
     */
    private var task: OSSAsyncTask<*>? = null
    private var bucket: String = ""
    private var destroyed = false

    private var observer: Observer? = null
    private var cdnCall: Call? = null
    /**
     * Bound to the main looper, so CDN observer callbacks run on the main thread rather than on
     * OkHttp's callback thread.
     */
    private var cdnHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Kept for the CDN path, which builds its URLs from the token's endPoint.
     */
    private var accessToken: StorageAccessToken? = null

    override fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer) {
        TGLog.i(TAG, "[configure] ...")
        try {
            // Check if need use CDN download
            val useCdnDownload = accessToken.bucket?.endsWith("-cdn") == true
            // The route depends on the bucket name alone: a bucket such as photos-cdn skips the
            // OSS client, while a null bucket counts as not CDN.
            if (useCdnDownload) {
                TGLog.i(TAG, "[configure] StorageAccessToken is empty, will use CDN download")
                ossClient = null 
                ConsoleEvents.enqueue(
                    ConsoleEvents.Level.NOTICE,
                    "",
                    "oss-cdn-download",
                    "StorageAccessToken is empty, will use CDN download"
                )
            } else {
                val stsGetter = object : OSSFederationCredentialProvider() {
                    // The SDK calls this when it needs credentials. Each call rebuilds the token
                    // from the captured accessToken, so the credentials never change after
                    // configure, and a missing expiration becomes 0.
                    override fun getFederationToken(): OSSFederationToken {
                        return OSSFederationToken(
                            accessToken.accessKeyId,
                            accessToken.accessKeySecret,
                            accessToken.securityToken,
                            accessToken.expirationAtSecond ?: 0
                        )
                    }
                }
                val conf = ClientConfiguration()
                conf.connectionTimeout = 30 * 1000 // 连接超时，30秒
                conf.socketTimeout = 30 * 1000 // socket超时，30秒
                conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
                conf.maxErrorRetry = 1 // 失败后最大重试次数，1次

                // create OSSClient instance.
                ossClient =
                    OSSClient(context, accessToken.endPoint, stsGetter, conf)
            }
            // A null bucket is stored as an empty string, and GetObjectRequest later receives that
            // value.
            this.bucket = accessToken.bucket ?: ""
            this.accessToken = accessToken
            // If building the client throws, this line is skipped and the catch calls
            // onConfiguredFailure with code -1. The observer is assigned only after the success
            // callback.
            observer.onConfiguredSuccess()
            this.observer = observer

            TGLog.i(TAG, "[configure] done.")
        } catch (e: Throwable) {
            observer.onConfiguredFailure(-1, "Failed create internal service: $e")
        }
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) {
            TGLog.i(TAG, "[download] destroyed.")
            return
        }

        TGLog.i(TAG, "[download] $filePath ...")

        // No client means either a CDN bucket or that configure never ran; in the second case
        // accessToken is null, so downloadFromCdn stops at its empty-endpoint check.
        if (ossClient == null) {
            TGLog.i(TAG, "[download] using CDN download")
            downloadFromCdn(filePath, playbackTimeMs)
            return
        }

        val getObject = GetObjectRequest(bucket, filePath)
        // Observer methods are called directly from the SDK callback, without the hop to the main
        // looper that the CDN path makes.
        task = ossClient!!.asyncGetObject(
            getObject, object :
                OSSCompletedCallback<GetObjectRequest?, GetObjectResult?> {
                override fun onSuccess(request: GetObjectRequest?, result: GetObjectResult?) {
                    // A null result, null content or null byte array all fall through to the run
                    // branch and are reported as -1; the whole object is read into memory first.
                    result?.objectContent?.let {
                        it.toByteArray()?.let { fileBytes ->
                            observer?.onDownloadSuccess(fileBytes, playbackTimeMs)
                        }
                    } ?: run {
                        TGLog.i(TAG, "[download]     |____ failed: result empty.")
                        observer?.onDownloadFailure(-1,  "failed: result empty", playbackTimeMs)
                    }
                }

                override fun onFailure(
                    request: GetObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    TGLog.i(TAG, "[download]  failed ...")
                    // Client-side errors use the fixed code -1000, while service errors pass the
                    // server's HTTP status, such as 404 or 403. If both exceptions are present,
                    // the observer receives two failure calls.
                    clientException?.also {
                        TGLog.i(TAG, "[download]     |____ failed(clientException): $it.")
                        observer?.onDownloadFailure(-1000, it.message ?: "", playbackTimeMs)
                    }
                    serviceException?.also {
                        TGLog.i(TAG, "[download]     |____ failed(serviceException): $it.")
                        observer?.onDownloadFailure(it.statusCode, it.message ?: "", playbackTimeMs
                        )
                    }
                }
            })
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true
        // Both handles are cancelled so that pending work stops. Nulling ossClient does not change
        // routing, because download checks the destroyed flag first.
        task?.cancel()
        cdnCall?.cancel()
        ossClient = null
    }

    /**
     * The request carries no credentials or signature; the object is addressed only by the
     * endpoint and the path.
     */
    private fun downloadFromCdn(filePath: String, playbackTimeMs: Long) {
        val endpoint = accessToken?.endPoint
        if (endpoint.isNullOrEmpty()) {
            TGLog.e(TAG, "[downloadFromCdn] endPoint is empty")
            observer?.onDownloadFailure(-1, "CDN endPoint is empty", playbackTimeMs)
            return
        }

        // A trailing slash on the endpoint is trimmed so the join does not double it: endPoint
        // host/ plus a/b.jpg gives host/a/b.jpg.
        val cdnUrl = "${endpoint.trimEnd('/')}/$filePath"
        val request = Request.Builder()
            .url(cdnUrl)
            .build()

        TGLog.i(TAG, "[downloadFromCdn] $cdnUrl ... ")
        val call = CoreHttpClient.getOkHttpClient().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // This path posts through a new main-looper Handler instead of cdnHandler; both
                // deliver on the main thread.
                Handler(Looper.getMainLooper()).post {
                    observer?.onDownloadFailure(-1, "CDN download failed: ${e.message}", playbackTimeMs)
                }
                TGLog.e(TAG, "[downloadFromCdn] failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.isSuccessful) {
                        // The body is read fully on OkHttp's thread before posting, because the
                        // finally block closes the response right after this block.
                        val fileBytes = response.body?.byteStream()?.toByteArray()
                        cdnHandler.post {
                            if (fileBytes != null) {
                                observer?.onDownloadSuccess(fileBytes, playbackTimeMs)
                                TGLog.i(TAG, "[downloadFromCdn] success, size: ${fileBytes.size}")
                            } else {
                                observer?.onDownloadFailure(-1, "Response body is empty", playbackTimeMs)
                                TGLog.e(TAG, "[downloadFromCdn] Response body is empty")
                            }
                        }
                    } else {
                        cdnHandler.post {
                            // A non-2xx response passes its HTTP code through as the error code,
                            // for example 404 when the file is missing.
                            observer?.onDownloadFailure(
                                response.code, 
                                "HTTP error: ${response.code}, ${response.message}",
                                playbackTimeMs
                            )
                        }
                        TGLog.e(TAG, "[downloadFromCdn] HTTP error: ${response.code}, ${response.message}")
                    }
                } catch (e: Exception) {
                    // Errors thrown while reading the body end up here and are reported with code
                    // -1.
                    cdnHandler.post {
                        observer?.onDownloadFailure(-1, "CDN download error: ${e.message}", playbackTimeMs)
                    }
                    TGLog.e(TAG, "[downloadFromCdn] error: ${e.message}")
                } finally {
                    response.close()
                }
            }
        })
        // Assigned after enqueue, so destroy can cancel only the most recent CDN request.
        cdnCall = call
    }

    private companion object {
        const val TAG = "ObjectStorageService__ObjectStorageAli_"
    }
}
