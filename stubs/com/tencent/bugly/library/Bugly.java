// Stand-in for Tencent Bugly (bugly-pro): Bugly.init; nothing is reported anywhere.
package com.tencent.bugly.library;

import android.content.Context;

public class Bugly {
    private static BuglyBuilder builder;

    public static boolean init(Context context, BuglyBuilder buglyBuilder) {
        builder = buglyBuilder;
        return true;
    }
}
