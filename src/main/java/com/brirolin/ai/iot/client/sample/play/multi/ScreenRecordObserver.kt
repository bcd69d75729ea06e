/*
 * Observes screen recording: a toast announces the start, each duration update is logged under the
 * shared tag, and completion, whether successful or not, is not acted on.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import com.brirolin.base.toolkit.Tips
import com.brirolin.core.media.render.DeviceScreenRecord
import com.tg.appcommon.android.TGLog

class ScreenRecordObserver : DeviceScreenRecord.RecordStatusObserver {
    override fun onStart() {
        Tips.show("开始录屏")
    }

    override fun onDurationUpdate(duration: Long) {
        TGLog.i("MultiChannelCloudPlaybackActivity_", "[录屏时长] $duration s")
    }

    override fun onComplete(success: Boolean, path: String) {

    }
}
