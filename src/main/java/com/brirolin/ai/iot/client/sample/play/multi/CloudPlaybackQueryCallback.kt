/*
 * Handles the result of a one-day cloud recording query by updating the activity's list,
 * empty-state text and loading indicator. When records come back, it reverses them, fills the
 * list, hands the first entry to the cloud media source, seeks to that entry's start time and
 * resets the four device renders. An empty result, a no-record error or any other failure hides
 * the list and shows a message in the empty view instead.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.appcommon.android.TGLog

internal class CloudPlaybackQueryCallback(
    private val resp: Resp<List<CloudVideoIndex.Record>>,
    private val activity: MultiChannelCloudPlaybackActivity,
    private val date: String
) : () -> Unit {
    override fun invoke() {
        if (resp.success) { // 查询成功
            // Success with null data counts as empty through orEmpty, so it falls through to the
            // no-recordings branch.
            if (resp.data.orEmpty().isNotEmpty()) { // 存在有效录像
                // For example, records [A, B, C] become [C, B, A], so C is shown first and
                // selected by default.
                val values = resp.data?.asReversed().orEmpty()
                TGLog.i("MultiChannelCloudPlaybackActivity_", "[queryCloudPlayback][$date] size = ${resp.data?.size ?: 0}")
                activity.binding.list.visible()
                activity.binding.list.scrollToPosition(0)

                // 更新列表
                activity.listAdapter.refresh(values)

                // 默认选择第一段录像
                activity.cloudStorageMediaSource.setDataSource(values[0].toDataSource())
                activity.switchDataSource(values[0].toDataSource())
                // A record without a start time seeks to 0.
                activity.cloudStorageMediaSource.seek(values[0].startTime ?: 0)
                TGLog.i(
                    "MultiChannelCloudPlaybackActivity_",
                    "[queryCloudPlayback][$date] seek ${(values[0].startTime ?: 0L).asTime()}"
                )
                TGLog.i(
                    "MultiChannelCloudPlaybackActivity_",
                    "[OnSelected] seek to ${
                        (values[0].startTime ?: 0L).asTime()
                    }"
                )

                // 重置
                activity.deviceMediaRender_1.reset()
                activity.deviceMediaRender_2.reset()
                activity.deviceMediaRender_3.reset()
                activity.deviceMediaRender_4.reset()
                // 更新UI
                activity.binding.emptyView.gone()
            } else {
                activity.binding.list.gone()
                activity.binding.emptyView.visible()
                activity.binding.emptyView.text = "当日无云录像"
                activity.binding.loading.gone()
            }
        } else { // 查询失败
            // A no-record error shows the same message as an empty successful day, without the
            // code.
            if (resp.code == CloudVideoIndex.ERROR_NO_RECORD) {
                activity.binding.list.gone()
                activity.binding.emptyView.visible()
                activity.binding.emptyView.text = "当日无云录像"
            } else {
                activity.binding.list.gone()
                activity.binding.emptyView.visible()
                // Any other failure shows the response code and message so the cause is visible.
                activity.binding.emptyView.text =
                    "获取云录像失败 ${resp.code}, ${resp.message}"
            }
            // Loading is hidden on failure and on an empty day; with records it stays until
            // playback hides it.
            activity.binding.loading.gone()
        }
    }
}
