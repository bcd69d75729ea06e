/*
 * Maps a playback time to a cloud object path and hands that path to a platform-specific
 * ObjectStorage for download. A new storage id in enqueue triggers initialize, which fetches an
 * access token through queryAccessToken, builds the client with ObjectStorageFactory and
 * configures it with the shared Observer. Later enqueue calls with the same id do the downloads.
 * storageId, service and accessToken carry state between these steps, and destroy resets it.
 * Errors reach the caller only through Observer.onConfiguredFailure.
 */
package com.brirolin.iot.core.cloud.storage

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.TimeZone

class ObjectStorageService(private val context: Context, private val deviceId: String, private val observer: Observer) {

    private var service: ObjectStorage? = null
    private var storageId: String? = null
    private var accessToken: StorageAccessToken? = null
    /**
     * Optional zone for the object path; when null, dateFormat keeps the zone it last had, which
     * starts as the device default.
     */
    var timeZone: TimeZone? = null
    private val dateFormat = SimpleDateFormat(TIME_PATTERN)

    companion object {
        const val TAG = "ObjectStorageService_"
        private const val TIME_PATTERN = "yyyy/MM/dd/HH/mm-ss"

        const val ERROR_PLATFORM_NOT_SUPPORT = 1
        const val ERROR_DOWNLOAD_OBJECT = 2
        const val ERROR_GRANT_ACCESS = 3
    }

    /**
     * 下载指定[targetStorageId]资源下[playbackTimeMs]时刻的文件
     * @param targetStorageId 存储资源ID
     * @param playbackTimeMs 要下载的端云文件时间戳，毫秒
     * @return 是否已初始化
     */
    fun enqueue(targetStorageId: String, playbackTimeMs: Long): Boolean {
        TGLog.i(TAG, "[enqueue] $targetStorageId, $playbackTimeMs (${playbackTimeMs.asTime()})")
        // The first call, or a call with a new storage id, only starts the asynchronous token
        // fetch and returns false without downloading, so the caller must enqueue again later. The
        // id is stored before the fetch completes. While the fetch is in flight, repeat calls with
        // the same id skip this branch, find service null, download nothing and still return true.
        if (targetStorageId != storageId) {
            val previous = storageId
            storageId = targetStorageId
            TGLog.i(TAG, "[enqueue]     |_ storageId changed, previous: $previous")
            initialize(targetStorageId)
            return false
        }

        service?.also {
            timeZone?.also { sdf -> dateFormat.timeZone = sdf }
            // The file name comes from DateUtil.getTimestampFiveSec(playbackTimeMs), while
            // download still receives the unmodified playbackTimeMs.
            val timestamp = DateUtil.getTimestampFiveSec(playbackTimeMs)
            // The path has the shape rootPath/yyyy/MM/dd/HH/mm-ss.data; with a null rootPath it
            // begins with a bare slash.
            val filename = accessToken?.rootPath.orEmpty() + "/" + dateFormat.format(timestamp) + ".data"
            TGLog.i(TAG, "[enqueue]     |_ filePath: $filename")
            it.download(filename, playbackTimeMs)
        }
        return true
    }

    /**
     * 初始化配置
     */
    private fun initialize(storageId: String) {
        TGLog.i(TAG, "[initialize] ...")
        queryAccessToken(deviceId, storageId) { response ->
            if (storageId != this@ObjectStorageService.storageId) return@queryAccessToken
            if (response.success) {
                // A success with null data returns silently: no client is built and the observer
                // is not told.
                val token = response.data ?: return@queryAccessToken
                accessToken = token
                service?.destroy()
                service = ObjectStorageFactory.create(token)
                TGLog.i(TAG, "[initialize]     |_ token = ${token.masked()}")
                TGLog.i(TAG, "[initialize]     |_ service = $service")
                if (service != null) {
                    ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "oss-token-info", token.masked().toString())
                }
                service?.also { service ->
                    service.configure(context, token, observer) // 注入观察者
                } ?: run {
                    observer.onConfiguredFailure(ERROR_PLATFORM_NOT_SUPPORT, "platform \"${token.platform}\" not support.")
                }
            } else {
                TGLog.i(TAG, "[initialize]     |_ error: ${response.code}, ${response.message}")
                // Clearing the id lets the next enqueue with the same id start a new token fetch
                // instead of doing nothing.
                this@ObjectStorageService.storageId = null
                observer.onConfiguredFailure(ERROR_GRANT_ACCESS, "${response.code}, ${response.message}")
            }
        }
    }

    // 隐藏密钥后用于输出日志
    private fun StorageAccessToken.masked() = copy(accessKeySecret = "***", securityToken = "***")

    /**
     * 销毁实例
     */
    fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        service?.destroy()
        service = null
        // Resetting storageId also makes initialize ignore any token response still pending for
        // the old id.
        storageId = ""
    }

    private fun queryAccessToken(deviceId: String, storageId: String, consumer: Consumer<Resp<StorageAccessToken>>) {
        Http.build()
            .path("/v2/cloud/oss-token-by-user/$deviceId")
            .param("oss_id", storageId)
            .get {
                if (it.isSuccess) {
                    // A successful reply that does not parse into a token becomes error -1, and a
                    // failed reply without a code is reported as 0.
                    it.parse(StorageAccessToken::class.java)?.also { token ->
                        consumer.accept(Resp.success(token))
                    } ?: consumer.accept(Resp.error(-1, "failed to parse resp."))
                } else {
                    consumer.accept(Resp.error(it.code ?: 0, it.message.orEmpty()))
                }
            }
    }
}
