/*
 * Reports cloud-storage download progress to the user. Each callback logs under one shared tag,
 * and both completion callbacks turn the outcome into a short toast through Tips, while start and
 * error only log.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import com.brirolin.base.toolkit.Tips
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.tg.appcommon.android.TGLog

class CloudDownloadObserver : CloudStorageDownloader.DownloaderStatusObserver {
    override fun onStart() {
        TGLog.i("MultiChannelCloudPlaybackActivity_", "[DownloaderStatusObserver][onStart] ")
    }

    /**
     * Single-channel completion: the toast includes the saved file path only when the download
     * succeeded.
     */
    override fun onComplete(channel: Int, success: Boolean, path: String) {
        TGLog.i("MultiChannelCloudPlaybackActivity_", "[DownloaderStatusObserver][onComplete] success = $success, path = $path")
        if (success) {
            Tips.show("下载成功，文件路径：${path}")
        } else {
            Tips.show("下载失败")
        }
    }

    override fun onComplete(results: List<CloudStorageDownloader.DownloadResult>) {
        TGLog.i("MultiChannelCloudPlaybackActivity_", "[onComplete] $results ")
        // Starts true and turns false on any failed result, so an empty results list still reports
        // success.
        var success = true
        results.forEachIndexed { index, it ->
            TGLog.i("MultiChannelCloudPlaybackActivity_", "[onComplete] results[$index] = $it")
            if (!it.success) {
                success = false
            }
        }
        if (success) {
            Tips.show("下载成功")
        } else {
            Tips.show("下载失败")
        }
    }

    override fun onError(code: Int, message: String) {
        TGLog.i("MultiChannelCloudPlaybackActivity_", "[message] $message code = $code")
    }
}
