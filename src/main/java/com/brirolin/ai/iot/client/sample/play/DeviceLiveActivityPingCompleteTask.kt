package com.brirolin.ai.iot.client.sample.play

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle

internal class DeviceLiveActivityPingCompleteTask(
    private val activity: DeviceLiveActivity,
    private val result: String
) : Function0<Unit> {
    override fun invoke() {
        // The dialog is skipped once the activity is finishing or destroyed, because showing one
        // on a dead window would fail.
        if (activity.isFinishing || activity.isDestroyed) return
        val source = activity.deviceLiveMediaSource
        // Resumes media production and rendering before the result dialog appears, unless the
        // page is paused; onResume turns them back on then.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            source.enableProduce(true)
            activity.deviceMediaRender.play(true)
        }
        activity.loading?.dismiss()
        AlertDialog.Builder(activity)
            .setTitle("客户端到设备端的 RTT 分析")
            .setMessage(result)
            .setPositiveButton(
                "知道了"
            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .show()
    }
}
