// Stand-in for Tencent Mars xlog: Log, the static logging front. Without an appender the lines go
// to android.util.Log; with one they go to its file (and to android.util.Log if the console is on).
package com.tencent.mars.xlog;

public class Log {
    private static Xlog logImp;
    private static boolean consoleLogOpen = true;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        if (logImp != null) logImp.appenderOpen(level, mode, cacheDir, logDir, namePrefix, cacheDays);
    }

    public static void appenderFlushSync(boolean sync) {
        if (logImp != null) logImp.appenderFlush(sync);
    }

    public static void v(String tag, String msg) {
        log(Xlog.LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Xlog.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Xlog.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Xlog.LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Xlog.LEVEL_ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (logImp != null) logImp.write(level, tag, msg);
        if (logImp == null || consoleLogOpen) android.util.Log.println(android.util.Log.VERBOSE + level, tag, msg == null ? "" : msg);
    }
}
