// Stand-in for the native MP4 writer com.ecomer.mp4.Mp4Writer. It does not mux an MP4: it writes
// the frames it is given, one after another, to the file, each as
// [1 byte fmt][1 byte keyFrame][4 bytes BE timestampMs][4 bytes BE length][data].
package com.ecomer.mp4;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Mp4Writer {
    private static final AtomicLong nextIndex = new AtomicLong(1);
    private static final Map<Long, DataOutputStream> files = new ConcurrentHashMap<>();

    /** Answers the writer's index, or 0 when the file cannot be opened. */
    public static long begin(String path) {
        try {
            long index = nextIndex.getAndIncrement();
            files.put(index, new DataOutputStream(new FileOutputStream(path)));
            return index;
        } catch (IOException e) {
            return 0;
        }
    }

    public static int write(long index, int fmt, byte[] data, int len, int timestampMs, boolean keyFrame) {
        DataOutputStream out = files.get(index);
        if (out == null) return -1;
        synchronized (out) {
            try {
                out.writeByte(fmt);
                out.writeByte(keyFrame ? 1 : 0);
                out.writeInt(timestampMs);
                out.writeInt(len);
                out.write(data, 0, len);
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    public static void end(long index) {
        DataOutputStream out = files.remove(index);
        if (out == null) return;
        synchronized (out) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
