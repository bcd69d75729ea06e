package com.brirolin.base.toolkit;

import android.content.Context;

public class SystemConfigureUtils {

    /** Whether the app's current locale language is Chinese. */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
