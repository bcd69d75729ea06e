/*
 * Gives the window's status bar either a solid colour or a transparent background with content
 * laid out beneath it. Both paths clear the translucent-status flag and turn on system bar
 * background drawing, which statusBarColor needs to take effect.
 */
package com.brirolin.base.toolkit

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusNavUtils {

    @JvmStatic
    fun setStatusBarColor(activity: Activity, _color: Int) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = _color
        }
    }

    /**
     * Content is laid out under a transparent status bar.
     */
    @JvmStatic
    fun setTranslucentStatus(activity: Activity) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // LAYOUT_FULLSCREEN lets content extend under the status bar; LAYOUT_STABLE keeps the
            // reported insets steady as system bars show and hide.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = Color.TRANSPARENT
        }
    }
}
