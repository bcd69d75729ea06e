/*
 * Turns the answer of a stream-resolution query into a choice dialog on the live page. The entry
 * that matches the source's current resolution is marked, and picking an entry saves it for this
 * device and switches to it. A failed answer shows a toast with its message instead.
 */
package com.brirolin.ai.iot.client.sample.play

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.live.LiveResolutions

internal class DeviceLiveActivityResolutionsTask(
    private val result: Resp<List<LiveResolutions>>,
    private val activity: DeviceLiveActivity
) : Function0<Unit> {
    override fun invoke() {
        if (result.success) {
            // data is asserted non-null on success, so a successful result without data throws
            // here.
            val resolutions = result.data!!
            val source = activity.deviceLiveMediaSource
            val currentResolution = source.currentVideoResolution()
            // The index starts at 0, so when no entry matches the current resolution the first
            // entry is marked. When several entries match, the last one wins because the loop
            // never stops early.
            var currentIndex = 0
            for (i in resolutions.indices) {
                if (resolutions[i].value == currentResolution) {
                    currentIndex = i
                }
            }
            val currentIndex_ = currentIndex
            val items = Array<CharSequence>(resolutions.size) {
                if (it == currentIndex_) resolutions[it].label + " [当前]" else resolutions[it].label
            }
            AlertDialog.Builder(activity)
                .setTitle("选择视频码流")
                .setItems(items) { dialog: DialogInterface?, which: Int ->
                    CustomToast.show(
                        activity,
                        "切换至 " + resolutions[which].label.toString() + " ... \n" + "设置已保存，下次进入页面将继续使用该清晰度"
                    )
                    // The choice is saved per device under the key DeviceLiveActivityConnectStatusTask reads after
                    // the next successful connect.
                    SP.saveInt(
                        activity,
                        "quality_mode_" + activity.deviceId,
                        resolutions[which].value
                    )
                    // The switch happens right after the save, so this session and the next
                    // successful connect use the same value.
                    activity.deviceLiveMediaSource.switchVideoResolution(resolutions[which].value)
                }
                .create()
                .show()
        } else {
            CustomToast.show(
                activity,
                "查询码流设置失败 " + result.message
            )
        }
    }
}
