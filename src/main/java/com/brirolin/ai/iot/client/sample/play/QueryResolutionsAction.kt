/*
 * Handles a resolution query result. On success it lists every resolution in a dialog with the
 * current one marked. A pick saves the value under a per-device key and switches the live source.
 * On failure it shows the error message.
 */
package com.brirolin.ai.iot.client.sample.play

import androidx.appcompat.app.AlertDialog
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.live.LiveResolutions

internal class QueryResolutionsAction(
  private val result: Resp<List<LiveResolutions>>,
  private val activity: DeviceCallActivity,
) : () -> Unit {

  override fun invoke() {
    if (result.success) {
      // Success is taken to mean data is non-null; a null here throws.
      val modes = result.data!!
      var current = 0

      val currentResolution = activity.deviceLiveMediaSource.currentVideoResolution()
      // If no value matches, index 0 is marked current; with duplicate values the last match wins.
      modes.forEachIndexed { index, it ->
        if (it.value == currentResolution) {
          current = index
        }
      }

      val titles = Array(modes.size) { index ->
        if (index == current) {
          modes[index].label + " [当前]"
        } else {
          modes[index].label
        }
      }

      AlertDialog.Builder(activity)
        .setTitle("选择视频码流")
        .setItems(titles) { _, which ->
          Tips.show("切换至 ${modes[which].label} ... \n设置已保存，下次进入页面将继续使用该清晰度")
          SP.saveInt(activity, "quality_mode_${activity.deviceId}", modes[which].value)
          activity.deviceLiveMediaSource.switchVideoResolution(modes[which].value)
        }
        .create()
        .show()
    } else {
      Tips.show("查询码流设置失败 ${result.message}")
    }
  }

}
