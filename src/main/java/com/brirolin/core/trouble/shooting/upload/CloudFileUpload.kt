/*
 * Uploads a local file to OSS object storage in two stages: submit reports start, asks the backend
 * for temporary STS credentials, and on a parsed token hands off to uploadInternal. uploadInternal
 * runs on TGThreadPool and performs a blocking putObject. Token failure, a missing file, a non-200
 * status or a thrown error each end in an onFinish call with success false, and onUpdate fires
 * during the transfer.
 */
package com.brirolin.core.trouble.shooting.upload

import android.content.Context

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.trouble.shooting.logging.CloudStorageToken
import com.tg.appcommon.android.TGLog

import java.io.File

object CloudFileUpload {
    private const val TAG = "CloudFileUpload_"
    /**
     * Backend path whose response is parsed as the CloudStorageToken holding the temporary
     * credentials, bucket, endpoint and root path.
     */
    private const val API_REQUIRE_TOKEN = "/app/user/oss/token-for-app-log"

    /**
     * Only this putObject status code counts as success; any other code, or a missing result read
     * as 0, is handled as a failure.
     */
    private const val UPLOAD_SUCCESS_STATUS: Int = 200

    /**
     * Callbacks may come from the Http response callback or from a TGThreadPool worker, not
     * necessarily the thread that called submit.
     */
    interface Observer {

        fun onStart()

        /**
         * @param progress update progress, 0 ~ 100
         * @param message progress status message
         */
        fun onUpdate(progress: Int, message: String)

        /**
         * @param success upload result, true if success
         * @param message upload result, object label on cloud if success, error message if failed
         */
        fun onFinish(success: Boolean, message: String)
    }

    /**
     * submit local file to OSS
     * @param localFile local file
     * @param nameOnCloud file name on cloud
     * @param observer observer get progress/result callback
     */
    fun submit(
        context: Context,
        localFile: File,
        nameOnCloud: String,
        observer: Observer,
    ) {
        // onStart fires before the token request, so observers see it even when that request later
        // fails.
        observer.onStart()
        Http.create().path(API_REQUIRE_TOKEN)
            .post {
                // A failed token request finishes at once with the response message, or an empty
                // string when that is null, and the file is never touched.
                if (it.isSuccess) {
                    val cloudStorageToken = it.parse(CloudStorageToken::class.java)
                    if (cloudStorageToken != null) {
                        TGLog.i(TAG, "[requireToken] success.")
                        uploadInternal(cloudStorageToken, context, localFile, nameOnCloud, observer)
                    } else {
                        TGLog.i(TAG, "[requireToken] failed to parse token")
                        observer.onFinish(false, "Failed to parse token")
                    }
                } else {
                    TGLog.i(TAG, "[requireToken] error " + it.code + ", " + it.message + ".")
                    observer.onFinish(false, it.message ?: "")
                }
            }
    }

    /**
     * Runs on a pool worker so that the blocking putObject stays off the calling thread.
     */
    private fun uploadInternal(
        cloudStorageToken: CloudStorageToken,
        context: Context,
        localFile: File,
        nameOnCloud: String,
        observer: Observer,
    ) = TGThreadPool.execute {
        TGLog.i(TAG, "[uploadInternal] ...")

        // The file is checked only here, after the token round trip, so a file deleted in the
        // meantime is reported through onFinish.
        if (!localFile.exists()) {
            TGLog.i(TAG, "[uploadInternal] local file not exist")
            observer.onFinish(false, "local file not exist")
            return@execute
        }

        // Size text is for logging only and uses integer division: 1,572,864 bytes gives 1536 KB
        // and so "1 MB", while 512,000 bytes gives 500 KB and stays "500 KB".
        val size = localFile.length().let {
            val valueOnKB = it / 1024
            val valueOnMB = valueOnKB / 1024
            if (valueOnMB >= 1) {
                "$valueOnMB MB"
            } else {
                "$valueOnKB KB"
            }
        }
        TGLog.i(TAG, "[uploadInternal] file size = $size")

        try {
            val ossCredentialProvider = OSSStsTokenCredentialProvider(
                cloudStorageToken.accessKeyId,
                cloudStorageToken.accessKeySecret,
                cloudStorageToken.securityToken,
            )
            // The object key is rootPath and the given name joined by a slash, e.g. rootPath
            // "app-log/u1" with "a.zip" gives "app-log/u1/a.zip".
            val cloudFilePath = cloudStorageToken.rootPath + "/" + nameOnCloud
            val ossClient = OSSClient(context, cloudStorageToken.endPoint, ossCredentialProvider)
            val request =
                PutObjectRequest(cloudStorageToken.bucket, cloudFilePath, localFile.absolutePath)
            // Progress is the sent fraction as a whole percent, truncated and capped at 100, e.g.
            // 300 of 1200 bytes gives 25.
            request.setProgressCallback { _, current, total ->
                var progress = (current.toDouble() / total * 100).toInt()
                if (progress > 100) progress = 100
                observer.onUpdate(progress, "Uploading ...")
            }

            // Synchronous call that blocks this worker until the transfer completes or throws.
            val result: PutObjectResult? = ossClient.putObject(request)
            TGLog.i(TAG, "[uploadInternal] upload result: ")
            TGLog.i(TAG, "[uploadInternal]         statusCode: " + result?.statusCode)
            TGLog.i(TAG, "[uploadInternal]         e-tag: " + result?.eTag)
            TGLog.i(TAG, "[uploadInternal]         requestId: " + result?.requestId)
            TGLog.i(TAG, "[uploadInternal]         header: " + result?.responseHeader)
            if (UPLOAD_SUCCESS_STATUS == (result?.statusCode ?: 0)) {
                // The label reported to the observer is the key with every "app-log/" removed, so
                // the example key above becomes "u1/a.zip".
                val label = cloudFilePath.replace("app-log/", "")
                TGLog.i(TAG, "[uploadInternal] label = $label")
                TGLog.i(TAG, "[uploadInternal] SUCCESS.")
                observer.onFinish(true, label)
            } else {
                val msg = "upload error: ${result!!.statusCode}, ${result.eTag}"
                observer.onFinish(false, msg)
                TGLog.i(TAG, msg)
            }
        } catch (t: Throwable) {
            // Any Throwable from credential setup, client creation or the upload becomes a failed
            // onFinish instead of escaping the pool task.
            TGLog.i(TAG, "[uploadInternal] upload error: $t")
            observer.onFinish(false, "upload error: $t")
        }
    }
}
