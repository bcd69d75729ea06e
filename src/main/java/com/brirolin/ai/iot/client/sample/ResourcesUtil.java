package com.brirolin.ai.iot.client.sample;

import android.content.res.Resources;

import androidx.annotation.StringRes;

import com.brirolin.base.toolkit.GlobalApplicationContext;

/**
 * Resources of the application context, for code that holds no context of its own.
 */
public class ResourcesUtil {

    public static Resources getResources() {
        return GlobalApplicationContext.application().getResources();
    }

    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }
}
