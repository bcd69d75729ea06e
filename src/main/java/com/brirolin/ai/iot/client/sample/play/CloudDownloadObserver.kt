/*
 * Reports cloud recording download progress for CloudPlaybackActivity by logging start and
 * completion and telling the user the outcome. A single-file completion shows a toast on the
 * activity with the saved path, while a batch completion shows one tip that reads as success only
 * if every result succeeded.
 */
package com.brirolin.ai.iot.client.sample.play

import android.util.Log
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.tg.appcommon.android.TGLog

    class CloudDownloadObserver(private val activity: CloudPlaybackActivity) : CloudStorageDownloader.DownloaderStatusObserver {
        override fun onStart() {
            Log.i("CloudPlaybackActivity_", "[DownloaderStatusObserver][onStart] ")
        }

        override fun onError(code: Int, message: String) {
        }

        override fun onComplete(channel: Int, success: Boolean, path: String) {
            Log.i("CloudPlaybackActivity_", "[DownloaderStatusObserver][onComplete] success = $success, path = $path")
            if (success) {
                CustomToast.show(
                    activity,
                    "下载成功，文件路径：${path}"
                )
            } else {
                CustomToast.show(activity, "下载失败")
            }
        }

        override fun onComplete(results: List<CloudStorageDownloader.DownloadResult>) {
            Log.i("CloudPlaybackActivity_", "[DownloaderStatusObserver][onComplete] results = $results")
            // Starts true and flips to false on any failed result, so an empty results list counts
            // as success.
            var success = true
            results.forEachIndexed { index, result ->
                TGLog.i("CloudPlaybackActivity_", "[onComplete] results[$index] = $result")
                if (!result.success) {
                    success = false
                }
            }
            if (success) {
                Tips.show("下载成功")
            } else {
                Tips.show("下载失败")
            }
        }
    }
