/*
 * Wraps the xlog logging library for the app. init loads the native libraries and derives a
 * per-process file-name prefix. It then opens an asynchronous appender that writes to tg_log/xlog,
 * with tg_log/xlog_cache as its cache, both under the app's files directory. In the main process
 * it also schedules cleanup of old files, and in every process it registers a receiver for a flush
 * broadcast. The static logging methods forward to xlog's Log. notifyFlush sends the broadcast,
 * and each process with the receiver answers with a synchronous flush. export then flushes and
 * zips only the .xlog files under tg_log into one temporary archive.
 */
package com.brirolin.module.log;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.brirolin.base.toolkit.TGThreadPool;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.tg.appcommon.android.TGLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XLogProxy {

    public static final String TAG = "XLogProxy_";

    public static final String LOG_FILE_SUBFFIX = ".xlog";

    public static final String MAIN_PROCESS_PREFIX = "main_";

    /**
     * Set by init to the prefix from getSimpleProcessName; it stays empty until then and is only
     * written into diagnostic messages.
     */
    public static String simpleProcessName = "";

    /**
     * Shared by notifyFlush, which sends this action, and XLogFlushReceiver, which matches it.
     */
    public static final String FLUSH_LOG_ACTION = "com.brirolin.socket.io.SOCKET_FLUSH_LOG_ACTION";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * With sync true the call blocks until buffered entries reach the files. export relies on this
     * so the archive holds the latest lines.
     */
    public static void flush(boolean sync) {
        TGLog.i(TAG, "[export] log flush");
        Log.appenderFlushSync(sync);
    }

    /**
     * The old archive is deleted first so a failed zip cannot leave a stale file to return.
     * Returns null when no archive was produced or it is at most one byte long.
     */
    public static File export(Context context) {
        flush(true);
        File zipFile = zipPath(context);
        if (zipFile.exists()) {
            zipFile.delete();
        }

        File logDir = logParent(context);
        zip(logDir.getAbsolutePath(), zipFile.getAbsolutePath());

        if (zipFile.exists() && zipFile.length() > 1) {
            return zipFile;
        } else {
            return null;
        }
    }

    /**
     * Reports size in units of 1000 bytes by integer division, so 2,500,000 bytes gives 2500 and
     * 999 bytes gives 0. Any throwable yields the -1000 sentinel.
     */
    public static long getLogDirSize(Context context) {
        try {
            return getFileLength(logParent(context)) / 1000;
        } catch (Throwable tr) {
            return -1000;
        }
    }

    public static File zipPath(Context context) {
        return new File(context.getFilesDir(), "x_log_temp.zip");
    }

    /**
     * Creates the directory as a side effect, so every path built on it has an existing parent.
     */
    public static File logParent(Context context) {
        final File file = new File(context.getFilesDir(), "tg_log");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Sums file lengths recursively; a plain file returns its own length, and a null or missing
     * path returns -1.
     */
    public static long getFileLength(File dirFile) {
        if (dirFile == null || !dirFile.exists()) {
            return -1;
        }
        long result = 0;
        if (!dirFile.isDirectory()) {
            return dirFile.length();
        }

        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                result += getFileLength(file);
            }
        }
        return result;
    }

    /**
     * Removes every occurrence of the package name and every colon from the process name. For
     * package "a.b", the process "a.b:push" becomes "push_", and "a.b" itself becomes empty and so
     * becomes "main_". A trailing underscore is added only if missing, and a null name gives
     * "undefined_".
     */
    public static String getSimpleProcessName(Context context) {

        String processName = obtainProcessName(context);

        android.util.Log.i(TAG, "getSimpleProcessName: processName = " + processName);

        String mainPackageName = context.getPackageName();

        if (processName == null) {
            return "undefined_";
        }

        processName = processName.replace(mainPackageName, "").replace(":", "");

        android.util.Log.i(TAG, "getSimpleProcessName: logNamePrefix = " + processName);

        if (TextUtils.isEmpty(processName)) {
            processName = MAIN_PROCESS_PREFIX;
        }

        if (!processName.endsWith("_")) {
            processName += "_";
        }

        android.util.Log.i(TAG, "getSimpleProcessName: final prefix = " + processName);

        return processName;
    }

    public static File logDir(Context context) {
        return new File(logParent(context), "xlog");
    }

    public static File logCacheDir(Context context) {
        return new File(logParent(context), "xlog_cache");
    }

    /**
     * The order matters: the native libraries must load before any Xlog object is made, and the
     * prefix and both directories must exist before appenderOpen, because they name and place the
     * files. Console output is turned off, so entries go only to the files. Any setup failure is
     * caught, and the flush receiver is still registered afterwards.
     */
    public static void init(Context context) {

        if (context == null) {
            return;
        }

        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");

            // get process name
            String logNamePrefix = getSimpleProcessName(context);
            simpleProcessName = logNamePrefix;


            // xlog directory
            File dir = logDir(context);
            dir.mkdirs();

            // xlog cache directory
            File cacheDir = logCacheDir(context);
            cacheDir.mkdirs();

            final Xlog xlog = new Xlog();
            Log.setLogImp(xlog);
            Log.setConsoleLogOpen(false);
            Log.appenderOpen(
                    Xlog.LEVEL_DEBUG, Xlog.AppednerModeAsync,
                    cacheDir.getAbsolutePath(), dir.getAbsolutePath(),
                    logNamePrefix, 3
            );

            // Cleanup runs in the main process only, so a single process prunes the shared
            // directories. It runs on the thread pool 5000 ms later, so init returns without
            // waiting.
            if (MAIN_PROCESS_PREFIX.equals(logNamePrefix)) {
                // clean expired log files in the main process
                TGThreadPool.executeDelay(() -> {
                    TGLog.i(TAG, "[init] clean expired logging files ...");
                    final List<File> dirs = new ArrayList<>();
                    dirs.add(dir);
                    dirs.add(cacheDir);
                    try {
                        XLogCleaner.execute(dirs);
                    } catch (Throwable tr) {
                        TGLog.i(TAG, "[init] clean error: " + tr);
                    }
                    TGLog.i(TAG, "[init] clean done.");
                }, 5000);
            }
        } catch (Throwable tr) {
            Log.e(TAG, "init x_log error : " + android.util.Log.getStackTraceString(tr));
        }

        registerFlushReceiver(context);
    }

    /**
     * The broadcast also reaches the sending process if it registered the receiver, so its own
     * buffer is flushed too. Failures are logged, never thrown.
     */
    public static void notifyFlush(Context context) {
        try {
            TGLog.i(TAG, "[notifyFlush] context = " + context);
            final Intent livedIntent = new Intent(FLUSH_LOG_ACTION);
            context.sendBroadcast(livedIntent);
            TGLog.i(TAG, "[notifyFlush] process = " + simpleProcessName);
            TGLog.i(TAG, "notifyFlush: done");
        } catch (Throwable tr) {
            TGLog.i(TAG, "notifyFlush: error = " + tr);
        }
    }

    /**
     * Each call registers a new receiver instance. On API 31 and above it is registered as not
     * exported, so only broadcasts from this app reach it.
     */
    public static void registerFlushReceiver(Context context) {
        TGLog.i(TAG, "[registerFlushReceiver] context = " + context);
        TGLog.i(TAG, "[registerFlushReceiver] process = " + simpleProcessName);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(FLUSH_LOG_ACTION);

            final XLogFlushReceiver receiver = new XLogFlushReceiver();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }

            TGLog.i(TAG, "[registerFlushReceiver] done.");
        } catch (Throwable tr) {
            TGLog.i(TAG, "[registerFlushReceiver] error: " + tr);
        }
    }

    public static class XLogFlushReceiver extends BroadcastReceiver {

        public static final String TAG = XLogProxy.TAG + "_XLogFlushReceiver_";

        /**
         * Private, so instances come only from registerFlushReceiver.
         */
        private XLogFlushReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            TGLog.i(TAG, "receiver broadcast  action = " + action);
            TGLog.i(TAG, "receiver broadcast  process = " + simpleProcessName);
            // Other actions are logged and ignored.
            if (FLUSH_LOG_ACTION.equals(action)) {
                TGLog.i(TAG, "receiver broadcast  SOCKET_FLUSH_LOG_ACTION start ... ");
                XLogProxy.flush(true); // sync flush
                TGLog.i(TAG, "receiver broadcast  SOCKET_FLUSH_LOG_ACTION finish");
            }
        }
    }

    /**
     * On API 28+ the name comes from Application.getProcessName. Otherwise, or if that is empty,
     * the running processes are searched for this pid. The last fallback is the package name,
     * which getSimpleProcessName turns into "main_".
     */
    public static String obtainProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        }
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> listTaskInfo = mActivityManager.getRunningAppProcesses();
        if (listTaskInfo != null && (listTaskInfo.size() > 0)) {
            for (ActivityManager.RunningAppProcessInfo appProcess : listTaskInfo) {
                if (appProcess != null && appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * A directory's children are zipped with an empty path, so the directory itself is not part of
     * the entry names: tg_log/xlog/a.xlog becomes "xlog/a.xlog". On any failure the partial
     * archive is deleted. The stream is closed in finally, which writes the archive's central
     * directory.
     */
    public static void zip(String src, String dest) {
        File zipDest = null;
        ZipOutputStream zipout = null;
        try {
            zipDest = new File(dest);
            File srcFile = new File(src);
            zipout = new ZipOutputStream(new FileOutputStream(zipDest));
            if (srcFile.isFile()) {
                // adding a single file, not directory
                zipFileOrDirectory(zipout, srcFile, "");
            } else {
                // src is directory
                File[] files = srcFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(zipout, files[i], "");
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
            TGLog.e(TAG, "error while zip = " + android.util.Log.getStackTraceString(tr));
            if (zipDest != null && zipDest.exists()) {
                zipDest.delete();
            }
        } finally {
            if (zipout != null) {
                try {
                    zipout.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Each level of recursion adds the directory name and "/" to the entry path. Only files ending
     * in .xlog become entries, so other files and empty directories leave no trace. An IOException
     * is caught per file, so one unreadable file does not end the walk over the rest.
     */
    public static void zipFileOrDirectory(ZipOutputStream zipout, File srcFile, String currPath) throws IOException {
        FileInputStream in = null;
        try {
            if (srcFile.isDirectory()) {
                File[] files = srcFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(zipout, files[i], currPath + srcFile.getName() + "/");
                }
            } else {
                if (srcFile.getName().endsWith(LOG_FILE_SUBFFIX)) {
                    // add ZIP entry to output stream.
                    byte[] buffer = new byte[4096];
                    in = new FileInputStream(srcFile);
                    zipout.putNextEntry(new ZipEntry(currPath + srcFile.getName()));
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zipout.write(buffer, 0, len);
                    }
                    zipout.closeEntry();
                }
            }
        } catch (IOException re) {
            re.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}
