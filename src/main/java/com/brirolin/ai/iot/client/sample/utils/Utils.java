/*
 * Colours the status bar and lays the activity out behind it, in two variants that differ only in
 * the icon style set on API 23 and above. Both clear translucency and enable drawing of system bar
 * backgrounds, which setStatusBarColor needs to take effect, and pass colorResId straight to it,
 * so the caller must supply a resolved color value.
 */
package com.brirolin.ai.iot.client.sample.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Utils {
    /**
     * 设置状态栏
     *
     * @param activity
     * @param colorResId
     */
    public static void setStatusBar(Activity activity, int colorResId) {
        Window window = activity.getWindow();

        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        //修改顶部状态栏颜色
        int sdkInt = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colorResId);
        window.getDecorView().setSystemUiVisibility(option);
        // This call replaces the earlier flags, so LAYOUT_STABLE is dropped and the light status
        // bar flag gives dark icons.
        if (sdkInt >= Build.VERSION_CODES.M) {
            //修改字体图标颜色 这里是灰色
            ((Activity) activity).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 设置状态栏
     *
     * @param activity
     * @param colorResId
     */
    public static void setDarkStatusBar(Activity activity, int colorResId) {
        Window window = activity.getWindow();

        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        //修改顶部状态栏颜色
        int sdkInt = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colorResId);
        window.getDecorView().setSystemUiVisibility(option);
        // Without the light status bar flag the icons stay light; LAYOUT_STABLE is again dropped
        // by this replacement.
        if (sdkInt >= Build.VERSION_CODES.M) {
            //修改字体图标颜色 这里是灰底白字
            ((Activity) activity).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

}
