/*
 * Reads objects from an S3-compatible store through the AWS SDK and reports each result to an
 * Observer. configure builds the client from a StorageAccessToken and stores the bucket, client
 * and observer. download then fetches one key synchronously on the calling thread and reports
 * success or failure along with the caller's playback time. destroy only raises a flag, so later
 * downloads return without any callback, and downloads made before configure find neither a client
 * nor an observer.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import android.text.TextUtils
import com.amazonaws.AmazonClientException
import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog

class ObjectStorageAWS : ObjectStorage {

    /**
     * Null until configure runs; download treats null as not configured.
     */
    private var client: AmazonS3Client? = null
    private var bucket: String? = null
    private var destroyed = false

    private var observer: Observer? = null

    override fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer) {
        configureInternal(accessToken, observer)
    }

    /**
     * The token's key id, secret and security token become session credentials that sign requests;
     * the context passed to configure is not used.
     */
    private fun configureInternal(accessToken: StorageAccessToken, observer: Observer) {
        accessToken.let {
            bucket = it.bucket
            val credentials = BasicSessionCredentials(
                it.accessKeyId, it.accessKeySecret, it
                    .securityToken
            )
            val clientConfiguration = ClientConfiguration()
            // Only for this platform value is the client forced to HTTPS with the S3SignerType
            // signer; every other platform keeps the SDK defaults.
            if ("ctyun" == it.platform) {
                clientConfiguration.protocol = Protocol.HTTPS
                clientConfiguration.signerOverride = "S3SignerType"
            }
            client = AmazonS3Client(credentials, clientConfiguration)
            client?.let { clt ->
                try {
                    // If setting either the endpoint or the signer region throws, the catch
                    // replaces the endpoint with a host built from the region, and the region
                    // override is not applied. For example, region eu-west-1 gives
                    // s3.eu-west-1.amazonaws.com, and an empty or null region gives
                    // s3.amazonaws.com.
                    clt.setEndpoint(it.endPoint)
                    TGLog.i(TAG, "[configure] end point : ${clt.endpoint}")
                    clt.setSignerRegionOverride(it.region)
                } catch (e: Throwable) {
                    TGLog.i(TAG, "[configure] end point setting error with: ${it.endPoint}")
                    if (!TextUtils.isEmpty(it.region)) {
                        clt.setEndpoint("s3.${it.region}.amazonaws.com")
                    } else {
                        clt.setEndpoint("s3.amazonaws.com")
                    }
                    TGLog.i(TAG, "[configure]     ｜___ fix to ${clt.endpoint}")
                }
                // The observer is stored only after onConfiguredSuccess returns, so any download
                // started from inside that callback sees the previous observer.
                observer.onConfiguredSuccess()
                this.observer = observer

            }
            TGLog.i(TAG, "[configure] done.")
        } ?: observer.onConfiguredFailure(-1, "Failed to create BasicAWSCredentials")
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) {
            return
        }

        client?.let {
            observer?.onDownloadStart(playbackTimeMs)
            try {
                // getObject blocks until the service answers, and the whole object body is read
                // into memory before onDownloadSuccess is called.
                it.getObject(bucket, filePath)?.let { os ->
                    val objectData = os.objectContent.toByteArray()
                    TGLog.i(TAG, "[download] success ${objectData?.size}")

                    objectData?.let { fileBytes ->
                        observer?.onDownloadSuccess(fileBytes, playbackTimeMs)
                    }
                } ?: run {
                    TGLog.i(TAG, "[download] failed : service response with empty object")
                    observer?.onDownloadFailure(-1, "service response with empty object", playbackTimeMs)
                }
            } catch (e: AmazonClientException) {
                // If has Status Code: 404, the file is missing
                val errorCode = if (e.message?.contains("Status Code: 404") == true) {
                    // A missing object is recognised only from the exception text: a 404 status or
                    // a NoSuchKey error maps to 404, and anything else maps to -1.
                    404
                } else if (e.message?.contains("NoSuchKey") == true) {
                    404
                } else {
                    -1
                }
                TGLog.i(TAG, "[download] failed : $filePath : $e")
                observer?.onDownloadFailure(errorCode, "[AmazonClientException] $e", playbackTimeMs)

            } catch (e: Throwable) {
                // Any other failure, including one while reading the stream, is reported as -1
                // with an UnknownException prefix.
                TGLog.i(TAG, "[download] failed : $filePath : $e")
                observer?.onDownloadFailure(-1, "[UnknownException] $e", playbackTimeMs)
            }
        } ?: observer?.onDownloadFailure(-1, "client not configured.", playbackTimeMs)
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        // Only later download calls are affected; a download that is already running keeps going
        // and still reports its result.
        destroyed = true
    }

    private companion object {
        const val TAG = "ObjectStorageService__ObjectStorageAWS_"
    }
}
