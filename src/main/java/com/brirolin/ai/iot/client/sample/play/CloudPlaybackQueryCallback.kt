/*
 * Applies one day's cloud recording query result to CloudPlaybackActivity when invoked as a
 * no-argument function. On success with records it shows the list in reverse order, refreshes the
 * adapter and switches playback to the first shown record; with no records, or a no-record error
 * code, it shows an empty message; any other failure shows the code and message.
 */
package com.brirolin.ai.iot.client.sample.play

import android.util.Log
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex

    internal class CloudPlaybackQueryCallback(private val resp: Resp<List<CloudVideoIndex.Record>>, private val activity: CloudPlaybackActivity, private val date: String) : () -> Unit {
        override fun invoke() {
            if (resp.success) {
                if ((resp.data?.size ?: 0) > 0) {
                    // asReversed gives a reversed view of the list, so records[0] is the last
                    // record in the response; for records A, B, C, playback starts with C.
                    val records = resp.data?.asReversed()
                    Log.i("CloudPlaybackActivity_", "[queryCloudPlayback][${date}] size = ${resp.data?.size ?: 0}")
                    if (records != null) {
                        activity.binding.list.visible()
                        activity.binding.list.scrollToPosition(0)
                        activity.listAdapter.refresh(records)
                        activity.switchDataSource(records[0].toDataSource())
                        activity.binding.emptyView.gone()
                    }
                } else {
                    activity.binding.list.gone()
                    activity.binding.emptyView.visible()
                    activity.binding.emptyView.text = "当日无云录像"
                    activity.binding.loading.gone()
                }
            } else {
                // A failure carrying ERROR_NO_RECORD is shown the same way as an empty success
                // rather than as an error.
                if (resp.code != null && resp.code == CloudVideoIndex.ERROR_NO_RECORD) {
                    activity.binding.list.gone()
                    activity.binding.emptyView.visible()
                    activity.binding.emptyView.text = "当日无云录像"
                } else {
                    activity.binding.list.gone()
                    activity.binding.emptyView.visible()
                    activity.binding.emptyView.text = "获取云录像失败 ${resp.code}, ${resp.message}"
                }
                activity.binding.loading.gone()
            }
        }
    }
