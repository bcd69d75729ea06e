// Stand-in for Tencent Bugly (bugly-pro): log levels.
package com.tencent.bugly.library;

public class BuglyLogLevel {
    public static final int LEVEL_DEBUG = 3;
}
