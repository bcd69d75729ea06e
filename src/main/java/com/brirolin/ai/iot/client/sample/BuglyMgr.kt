/*
 * Initializes the Bugly crash and ANR reporting library with a fixed app id and key and
 * debug-level logging. It collects all-thread stacks for both crashes and ANRs, turns crash
 * protection on and registers no crash or upload listeners.
 */
package com.brirolin.ai.iot.client.sample

import android.content.Context
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyBuilder
import com.tencent.bugly.library.BuglyLogLevel

object BuglyMgr {

    fun initBugly(context: Context?) {
        val appID = "YOUR_BUGLY_APP_ID"
        val appKey = "YOUR_BUGLY_APP_KEY"
        val builder = BuglyBuilder(appID, appKey)
        builder.appVersionType = "Debug"
        builder.appChannel = "appChannel"
        builder.logLevel = BuglyLogLevel.LEVEL_DEBUG
        builder.enableAllThreadStackCrash = true
        builder.enableAllThreadStackAnr = true
        builder.enableCrashProtect = true
        builder.debugMode = false
        builder.setCrashHandleListener(null)
        builder.setUploadHandleListener(null)
        Bugly.init(context, builder)
    }
}
