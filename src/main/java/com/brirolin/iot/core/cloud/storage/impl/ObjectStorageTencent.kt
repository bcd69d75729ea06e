/*
 * Downloads objects from Tencent COS through the COS XML SDK and reports file bytes or SDK errors
 * to an Observer. configure derives the region and host from the access token, installs a retry
 * handler and optional session credentials, and builds the CosXmlService that each download uses.
 * download saves the object into the external cache directory. From the SDK's result listener it
 * then reads the file back and forwards its bytes. destroy drops the service and makes later
 * downloads return early, so configure must run before download.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import android.text.TextUtils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.http.QCloudHttpRetryHandler
import com.tg.appcommon.android.TGLog
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileInputStream

class ObjectStorageTencent: ObjectStorage {

    private companion object {
        const val TAG = "ObjectStorageService__ObjectStorageTencent_"
    }

    /**
     * Built by configure and set to null by destroy; each download hands it to a new
     * TransferManager.
     */
    private var cosXmlService: CosXmlService? = null

    internal var observer: Observer? = null
    private var bucket: String = "";

    private var destroyed = false;

    override fun configure(
        context: Context,
        accessToken: StorageAccessToken,
        observer: Observer
    ) {
        TGLog.i(TAG, "[configure] bucket: ${accessToken.bucket}, region: ${accessToken.region}, endPoint: ${accessToken.endPoint}")
        this.bucket = accessToken.bucket?:""

        val suffix = ".myqcloud.com"
        // Scheme prefixes are stripped so the endpoint can be compared and split as a bare host; a
        // null endpoint becomes an empty string.
        val endPoint = accessToken.endPoint?.replace("http://", "")?.replace("https://", "")?:""

        val configBuilder = CosXmlServiceConfig.Builder().isHttps(true)
        if (TextUtils.isEmpty(accessToken.region)) {
            // 没有Region
            val region = endPoint.replace("cos.", "").replace(suffix, "")
            configBuilder.setRegion(region)
        } else {
            configBuilder.setRegion(accessToken.region)
        }
        // An endpoint outside the myqcloud.com domain is treated as a custom host prefixed with
        // the bucket. Bucket "bk" and endpoint "files.cdn" give "bk.files.cdn", which is used both
        // as the host format and as the Host header.
        if (!TextUtils.isEmpty(endPoint) && !endPoint.contains(".myqcloud.com")) {
            // Custom domain
            val cdnDomain = "${accessToken.bucket}.$endPoint";
            configBuilder.setHostFormat(cdnDomain)
            configBuilder.addHeader("Host",cdnDomain)
        }
        val retryHandler = object : QCloudHttpRetryHandler() {
            // Answers true for every request, response and exception, so the SDK's retry decision
            // is always yes.
            override fun shouldRetry(request: Request?, response: Response?, exception: Exception?): Boolean {
                return true
            }
        }
        val config = configBuilder.setRetryHandler(retryHandler)
            .builder()

        // With an access key id, the service signs requests with session credentials built from
        // the token; otherwise it gets no credential provider.
        cosXmlService = if (!TextUtils.isEmpty(accessToken.accessKeyId)) {
            // 使用本地STS鉴权
            val provider: QCloudCredentialProvider = object: BasicLifecycleCredentialProvider(){
                override fun fetchNewCredentials(): QCloudLifecycleCredentials {
                    // A missing expiry becomes 0 seconds, and the start time is the current Unix
                    // time in seconds.
                    val expiredTime = accessToken.expirationAtSecond?:0
                    return SessionQCloudCredentials(
                        accessToken.accessKeyId,
                        accessToken.accessKeySecret, accessToken.securityToken,
                        System.currentTimeMillis() / 1000, expiredTime
                    )
                }
            }
            // 使用临时密钥初始化服务
            CosXmlService(context, config, provider)
        } else {
            CosXmlService(context, config)
        }
        observer.onConfiguredSuccess()

        this.observer = observer

        TGLog.i(TAG, "[configure] done.")
        if (cosXmlService == null) {
            observer.onConfiguredFailure(-1, "Failed to create internal service.")
        }
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) return;

        TGLog.i(TAG, "[download] $filePath")

        val start = System.currentTimeMillis()

        val transferConfig = TransferConfig.Builder().build()
        val transferManager = TransferManager(cosXmlService, transferConfig)
        // The !! throws if the app has no external cache directory.
        val savePathDir = GlobalApplicationContext.application().externalCacheDir!!
        // Flattens the object key into one file name: "cam/rec/clip.ts" becomes "cam_rec_clip.ts".
        // Keys that differ only by slash versus underscore therefore share one cached file.
        val savefileName = filePath.replace("/", "_")
        val cosxmlDownloadTask = transferManager.download(
            GlobalApplicationContext.application(),
            bucket, filePath, savePathDir.absolutePath,
            savefileName)
        cosxmlDownloadTask.setCosXmlResultListener(object : CosXmlResultListener {

            // Runs when the SDK finishes the transfer; the whole saved file is read into memory
            // before it is handed to the observer.
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                // 下载成功，读取文件内容
                val file = File(savePathDir, savefileName)
                val fileInputStream = FileInputStream(file)

                val bytes = fileInputStream.toByteArray()
                TGLog.i(TAG, "[download]     |____ success: ${bytes?.size} (${filePath})")
                bytes?.let {
                    observer?.onDownloadSuccess(it, playbackTimeMs)
                }
            }

            override fun onFail(
                request: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {

                // 下载失败，分别处理客户端和服务端异常
                if (clientException != null) {
                    // 处理客户端异常，如网络超时、客户端内部异常
                    TGLog.i(TAG, "[download]     |____ failed: (${System.currentTimeMillis() - start} ms) ${clientException.errorCode}, ${clientException.message}")
                    observer?.onDownloadFailure(clientException.errorCode, clientException.message?:"", playbackTimeMs)
                }

                // The two checks are independent, so if the SDK passes both exceptions the
                // observer gets two failure calls; start gives the elapsed time shown in the logs.
                if (serviceException != null) {
                    // 处理服务端异常，如权限拒绝、资源不存在
                    TGLog.i(TAG, "[download]     |____ failed: (${System.currentTimeMillis() - start} ms) ${serviceException.statusCode}, ${serviceException.message}")
                    observer?.onDownloadFailure(serviceException.statusCode, serviceException.message?:"", playbackTimeMs)
                }
            }
        })
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true;
        // A new service exists only after configure runs again, while destroyed stays true and
        // keeps download disabled.
        cosXmlService = null
    }

}
