package com.brirolin.base.toolkit;

import android.content.Context;

public class DisplayUtils {

    /** Height of the status bar in pixels, 0 when the system declares none. */
    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
