// Stand-in for Tencent Mars xlog: Xlog, the appender. Writes plain text lines to
// <logDir>/<prefix>_<yyyyMMdd>.xlog instead of mars' compressed, encrypted format.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    public static final int AppednerModeAsync = 0;

    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private int level = LEVEL_DEBUG;
    private Writer writer;

    /**
     * Ignores mode, cacheDir and cacheDays in this stub, while mars honours them.
     */
    synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        appenderClose();
        this.level = level;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File dir = new File(logDir);
        dir.mkdirs();
        try {
            writer = new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true);
        } catch (IOException e) {
            writer = null;
        }
    }

    synchronized void appenderClose() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    /**
     * Flushes at once whatever sync says, while mars flushes asynchronously when sync is false.
     */
    synchronized void appenderFlush(boolean sync) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    synchronized void write(int level, String tag, String msg) {
        if (writer == null || level < this.level) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            writer.write("[" + LEVELS[level] + "][" + time + "][" + Thread.currentThread().getName() + "][" + tag + "] " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
