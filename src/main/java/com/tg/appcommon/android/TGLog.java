/*
 * Static logging facade that filters each call by level and sends it to XLogProxy, also echoing it
 * to Android Logcat when debug mode is on. Levels run from TYPE_VERBOSE 1 to TYPE_ERROR 5. A call
 * passes only when its level is at least sLogLevel, so with the default of TYPE_INFO the v and d
 * calls are dropped. Logcat tags get a "TG_" prefix, while XLogProxy receives the raw tag. init
 * records the process name and initialises XLogProxy; each logging method catches every Throwable,
 * so a failing call just logs nothing.
 */
package com.tg.appcommon.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.module.log.XLogProxy;

import java.util.List;
import java.util.Properties;

/**
 * description: 日志输出类
 */
public class TGLog {

    public final static int TYPE_VERBOSE = 1;

    public final static int TYPE_DEBUG = 2;

    public final static int TYPE_INFO = 3;

    public final static int TYPE_WARN = 4;

    public final static int TYPE_ERROR = 5;

    /**
     * Minimum level that gets through, changed by setLogLevel; a value above 5 silences every
     * method.
     */
    public static int sLogLevel = TYPE_INFO;

    public static boolean isDebug = false;

    /**
     * Gates getCallInfo; while it is false, no source location is appended, even in debug mode.
     */
    public static boolean isPrintCallInfo = false;

    public final static String TAG = "TG_";

    /**
     * Stack index of the code that called a public log method: 0 is getCallInfo, 1 is the log
     * method and 2 is its caller.
     */
    public static final int CALL_FUNCTION_INDEX = 2;

    /**
     * Set by init to the process name with the package name removed, so the main process usually
     * ends up empty and other processes keep only their suffix.
     */
    public static String processName;

    public static void v(String tag, String arg0, Object... args) {
        try {

            // Formatting runs before the level check, so a filtered call still pays for it. A
            // format error reaches the outer catch and the message is dropped.
            if (null != args && args.length > 0) {
                arg0 = String.format(arg0, args);
            }
            if (TYPE_VERBOSE >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    // In debug mode the appended call info also reaches XLogProxy, because arg0
                    // itself is changed.
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.v(TAG + tag, arg0);
                }

                XLogProxy.v(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void v(String tag, String arg0) {
        try {
            if (TYPE_VERBOSE >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.v(TAG + tag, arg0);
                }

                XLogProxy.v(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void d(String tag, String arg0, Object... args) {
        try {

            // Unlike the other format overloads, a bad pattern here keeps the raw pattern text as
            // the message instead of dropping the call.
            if (null != args && args.length > 0) {
                try {
                    arg0 = String.format(arg0, args);
                } catch (Throwable throwable) {

                }
            }
            if (TYPE_DEBUG >= sLogLevel && tag != null && arg0 != null) {
                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.d(TAG + tag, arg0);
                }
                XLogProxy.d(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void d(String tag, String arg0) {
        try {
            if (TYPE_DEBUG >= sLogLevel && tag != null && arg0 != null) {
                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.d(TAG + tag, arg0);
                }
                XLogProxy.d(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * @deprecated 使用 d(String Tag, String arg0)
     */
    @Deprecated
    public static void d(String arg0) {
        // Uses the shared "TG_" tag for both outputs; in debug mode the fixed marker added in
        // front also goes to XLogProxy.
        try {
            if (TYPE_DEBUG >= sLogLevel && arg0 != null) {
                if (isDebug) {
                    arg0 = "[废弃方法]" + arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.d(TAG, arg0);
                }
                XLogProxy.d(TAG, arg0);
            }
        } catch (Throwable throwable) {

        }
    }

    public static void i(String tag, String arg0, Object... args) {
        try {

            if (null != args && args.length > 0) {
                arg0 = String.format(arg0, args);
            }

            if (TYPE_INFO >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.i(TAG + tag, arg0);

                }
                XLogProxy.i(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Call info is appended only when isPrintRuntime is true, and only in debug mode.
     */
    public static void i(String tag, String arg0, boolean isPrintRuntime) {
        try {
            if (TYPE_INFO >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    if (isPrintRuntime) {
                        arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);

                    }
                    Log.i(TAG + tag, arg0);
                }
                XLogProxy.i(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void i(String tag, String arg0) {
        try {
            if (TYPE_INFO >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    // Only this overload adds the process name prefix, and only to Logcat;
                    // XLogProxy gets the message without it.
                    if (!TextUtils.isEmpty(processName)) {
                        Log.i(TAG + tag, "[" + processName + "] " + arg0);
                    } else {
                        Log.i(TAG + tag, arg0);
                    }

                }
                XLogProxy.i(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void w(String tag, String arg0, Object... args) {
        try {

            if (null != args && args.length > 0) {
                arg0 = String.format(arg0, args);
            }
            if (TYPE_WARN >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.w(TAG + tag, arg0);

                }
                XLogProxy.w(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void w(String tag, String arg0) {
        try {
            if (TYPE_WARN >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.w(TAG + tag, arg0);

                }
                XLogProxy.w(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void e(String tag, String arg0, Object... args) {
        try {

            if (null != args && args.length > 0) {
                arg0 = String.format(arg0, args);
            }

            if (TYPE_ERROR >= sLogLevel && tag != null && arg0 != null) {

                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.e(TAG + tag, arg0);

                }
                XLogProxy.e(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void e(String tag, String arg0) {
        try {
            if (TYPE_ERROR >= sLogLevel && tag != null && arg0 != null) {
                if (isDebug) {
                    arg0 = arg0 + getCallInfo(CALL_FUNCTION_INDEX);
                    Log.e(TAG + tag, arg0);

                }
                XLogProxy.e(tag, arg0);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * A null throwable logs nothing; otherwise its full stack trace text is logged at error level
     * under the given tag.
     */
    public static void e(String tag, Throwable e) {
        if (e == null) {
            return;
        }
        e(tag, Log.getStackTraceString(e));
    }

    /**
     * 输出堆栈
     */
    public static void trace(String tag) {
        // The literal 2 equals TYPE_DEBUG. d checks the level again, so this early check only
        // avoids building a stack trace that would be dropped.
        if (2 >= sLogLevel) {
            d(tag, Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * 输出堆栈
     */
    @Deprecated
    public static void trace() {
        // Logs with "TG_" as the tag, which XLogProxy receives as is and Logcat shows as "TG_TG_".
        trace(TAG);
    }

    public static void init(Context ctx) {
        // obtainProcessName can return null; processName then stays null and the i overload prints
        // no prefix.
        processName = obtainProcessName(ctx);
        if (processName != null) {
            processName = processName.replace(ctx.getPackageName(), "");
        }
        XLogProxy.init(ctx);
    }

    public static void flush(boolean isSync) {
        XLogProxy.flush(isSync);
    }

    /**
     * 调试模式设置
     *
     * @param debug
     *            是否打印日志
     */
    public static synchronized void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug(){
        return isDebug;
    }

    /**
     * 设置日志打印等级
     *
     * @param level
     *            日志打印等级
     */
    public synchronized static void setLogLevel(Context ctx, int level) {
        // The level is set before the two info lines below, so they appear only if the new level
        // is TYPE_INFO or lower.
        sLogLevel = level;
        String process = obtainProcessName(ctx);
        TGLog.i(TAG, "[set-log-level] process = " + process);
        TGLog.i(TAG, "[set-log-level] level = " + sLogLevel);
    }

    /**
     * 获取进程名称
     */
    public static String obtainProcessName(Context context) {
        try {
            // On Android 9 and later the framework supplies the name directly; an empty result
            // falls through to the pid lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String name = Application.getProcessName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }

            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> listTaskInfo = mActivityManager.getRunningAppProcesses();
            // With no process list, or no entry matching this pid, the package name is returned;
            // only a thrown error leads to null.
            if (null == listTaskInfo || listTaskInfo.size() <= 0) {
                return context.getPackageName();
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : listTaskInfo) {
                if (appProcess == null) {
                    continue;
                }
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return context.getPackageName();
        } catch (Throwable throwable) {
        }

        return null;
    }

    /**
     * Returns an empty string unless isPrintCallInfo is set, and also when the stack is too short.
     * Otherwise it returns six spaces and "(File.java:line)", leaving out the line when it is
     * negative.
     */
    public static String getCallInfo(int skipIndex) {
        if (!isPrintCallInfo) {
            return "";
        }

        try {
            // Frame 0 is this method, since the Throwable is created here.
            StackTraceElement[] stackElements = new Throwable().fillInStackTrace().getStackTrace();
            if (stackElements.length > skipIndex) {
                StackTraceElement stackElement = stackElements[skipIndex];
                StringBuilder sb = new StringBuilder();
                sb.append("      ");
                if (stackElement.getLineNumber() >= 0) {
                    sb.append("(").append(stackElement.getFileName()).append(":").append(stackElement.getLineNumber())
                            .append(")");
                } else {
                    sb.append("(").append(stackElement.getFileName()).append(":").append(")");
                }
                return sb.toString();
            }
        } catch (Throwable throwable) {
        }
        return "";
    }

    @Deprecated
    public static void matTrackCustomKVEvent(Context context, String send, String name) {
        Properties properties = new Properties();
        properties.setProperty("name", name);
    }


}
