package com.brirolin.base.toolkit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * System brightness mode and level (read from Settings), and this window's brightness.
 */
public class ScreenBrightUtils {

    /** Settings.System.SCREEN_BRIGHTNESS_MODE: 0 manual, 1 automatic. */
    public static int getScreenMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    /** Changes the system mode; skipped when the app may not write system settings. */
    public static void setScreenMode(Context context, int mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        }
    }

    /** System brightness, 0..255. */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** Sets this window's brightness to a 0..255 level. */
    public static void setScreenBrightness(Activity activity, int brightness) {
        setWindowBrightness(activity, brightness / 255f);
    }

    public static void setScreenBrightnessMax(Activity activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    private static void setWindowBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
