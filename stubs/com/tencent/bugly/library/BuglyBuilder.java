// Stand-in for Tencent Bugly (bugly-pro): BuglyBuilder, the init settings.
package com.tencent.bugly.library;

public class BuglyBuilder {
    public final String appId;
    public final String appKey;
    public String appVersionType;
    public String appChannel;
    public int logLevel;
    public boolean enableAllThreadStackCrash;
    public boolean enableAllThreadStackAnr;
    public boolean enableCrashProtect;
    public boolean debugMode;

    public BuglyBuilder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Ignores the listener, unlike Bugly, which calls it on crashes.
     */
    public void setCrashHandleListener(Object listener) {
    }

    public void setUploadHandleListener(Object listener) {
    }
}
