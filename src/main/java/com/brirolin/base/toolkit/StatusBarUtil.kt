package com.brirolin.base.toolkit

import android.app.Activity
import android.content.res.Resources
import android.view.View

object StatusBarUtil {

    /**
     * Height of the status bar in pixels, 0 when the system declares none.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Dark status bar icons on a light status bar when lightStatusBar is true, light icons otherwise.
     */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, lightStatusBar: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (lightStatusBar) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
