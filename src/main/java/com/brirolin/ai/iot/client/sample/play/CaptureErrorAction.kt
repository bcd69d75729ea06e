/*
 * Shows a tip reporting a video capture error, with its code and message, when invoked.
 */
package com.brirolin.ai.iot.client.sample.play

import com.brirolin.base.toolkit.Tips

internal class CaptureErrorAction(
  private val code: Int,
  private val message: String
) : () -> Unit {

  override fun invoke() {
    Tips.show("视频采集异常：$code, $message")
  }

}
