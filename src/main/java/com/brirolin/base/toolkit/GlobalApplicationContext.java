/*
 * Holds one process-wide Application in a static field; application() returns null until
 * setApplication is called.
 */
package com.brirolin.base.toolkit;

import android.app.Application;

/**
 * 部分场景 可以用到 application 的上下文, 可以使用此类获取
 */
public class GlobalApplicationContext {

    public static Application sApplication = null;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application application() {
        return sApplication;
    }

}
