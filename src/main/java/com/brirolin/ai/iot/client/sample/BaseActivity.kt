/*
 * Provides a shared base for screens. It reads an optional title from the launching intent, can
 * tint the status bar and can push the toolbar below the status bar. setContentView is the hook:
 * after inflation it adjusts the toolbar margin and, if a title was passed, styles the toolbar
 * through modifyToolBar. For this to work, mTitle must be set in onCreate before a subclass calls
 * setContentView. Both status-bar steps stay off unless a subclass overrides
 * shouldSetStatusBarColor to return true. The toast helpers post to the UI thread, so they can be
 * called from any thread.
 */
package com.brirolin.ai.iot.client.sample

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.StringUtils

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts as the SETTING_ITEM_TITLE extra, or null; modifyToolBar overwrites it whenever it
     * shows a non-empty name.
     */
    var mTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in onCreate so it is already available when a subclass's later setContentView call
        // applies it to the toolbar.
        mTitle = intent?.getStringExtra(SETTING_ITEM_TITLE)

        if(shouldSetStatusBarColor()) {
            setStatusBarColor()
        }
    }

    abstract fun initView()

    /**
     * 是否为状态栏设置颜色，可覆盖此方法进行自定义状态栏颜色
     */
    open fun shouldSetStatusBarColor(): Boolean {
        return false
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColor() {
        val statusBarColor = statusBarColor()

        StatusNavUtils.setStatusBarColor(this, statusBarColor)
    }

    /**
     * 获取状态栏颜色
     */
    fun statusBarColor(): Int {
        return resources.getColor(R.color.global_customize_fixed_color_light_gray)
    }

    /**
     * The toolbar lookups need the inflated layout, so both steps run after super.setContentView.
     * Only the layout-id overload is overridden, so setContentView calls that pass a View skip
     * them.
     */
    override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)
        adjustToolbarForStatusBar()

        if(!StringUtils.isEmpty(mTitle)) {
            modifyToolBar(mTitle)
        }
    }

    /**
     * 是否需要调整Toolbar以适应状态栏
     */
    open fun shouldAdjustToolbarForStatusBar(): Boolean {
        // 默认情况下，设置状态栏颜色时才调整
        return shouldSetStatusBarColor()
    }

    /**
     * 为ToolBar留出状态栏高度的上边距，确保其不会延伸到状态栏下方
     */
    private fun adjustToolbarForStatusBar() {
        val shouldAdjust = shouldAdjustToolbarForStatusBar()
        // By default this is the value of shouldSetStatusBarColor, so a subclass that tints the
        // status bar also gets the toolbar offset unless it overrides the check.
        if (!shouldAdjust) return

        val toolbar = findViewById<View>(R.id.toolbar)
        if (toolbar != null) {
            val statusBarHeight = getStatusBarHeightBase()

            // 检查布局参数是否是MarginLayoutParams类型
            toolbar.layoutParams?.let {
                // The margin is applied only when the toolbar's params support margins; other
                // param types are left unchanged. Reassigning layoutParams makes the view lay out
                // again with the new top margin.
                if (it is ViewGroup.MarginLayoutParams) {
                    val marginParams = it as ViewGroup.MarginLayoutParams
                    marginParams.topMargin = statusBarHeight
                    toolbar.layoutParams = marginParams
                }
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeightBase(): Int {
        // Looks up the platform status_bar_height dimension by name; a zero id means it was not
        // found, and the margin then becomes 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * 判断ToolBar 是否为自定义的ToolBar
     */
    private fun isUsingCustomToolbar(): Boolean {
        return shouldSetStatusBarColor()
    }

    /**
     * 隐藏ActionBar
     */
    fun hideActionBar() {
        supportActionBar?.hide()
    }

    fun modifyToolBar(deviceName: String? = null, showTitle: Boolean = true) {
        // Does nothing unless the layout has a toolbar RelativeLayout. The title TextView is
        // changed only if it exists. With showTitle false the title is hidden, and an empty
        // deviceName leaves both the current text and mTitle as they were.
        val toolbar: RelativeLayout? = findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setBackgroundColor(resources.getColor(R.color.global_customize_fixed_color_light_gray))
            val title: TextView? = toolbar.findViewById(R.id.device_name)
            if (title != null) {
                if (!showTitle) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    title.setTextColor(resources.getColor(R.color.global_customize_fixed_color_black))
                    if (!StringUtils.isEmpty(deviceName)) {
                        title.text = deviceName
                        mTitle = deviceName
                    }
                }
            }
        }
    }

    fun modifyToolBar(@StringRes resid: Int) {
        // Resolves the string resource to text and always shows the title.
        modifyToolBar(ResourcesUtil.getString(resid), showTitle = true)
    }

    // ************************ Loading ************************ //
    fun showLoading() {

    }

    fun showLoading(message: String) {

    }

    fun hideLoading() {

    }
    // ************************ Loading ************************ //

    fun showToast(msg: String) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it to that thread.
        runOnUiThread {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showToast(@StringRes resId: Int) {
        runOnUiThread {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
        }
    }

    fun showLongToast(@StringRes resId: Int, topMargin: Int) {
        runOnUiThread {
            // If creating or positioning the top-aligned long toast throws, it falls back to a
            // plain short toast of the same text.
            try {
                val toast: Toast = Toast.makeText(this, resId, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.TOP, 0, topMargin)
                toast.show()
            } catch (throwable: Throwable) {
                showToast(resId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    

    companion object {
        //标题名称
        const val SETTING_ITEM_TITLE = "device_setting_item_title"
    }
}
