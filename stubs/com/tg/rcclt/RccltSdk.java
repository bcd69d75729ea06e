// Stand-in for the native relay client com.tg.rcclt.RccltSdk. There is no relay server here: a
// connect fails (-1), there is no session, and reads find nothing.
package com.tg.rcclt;

public class RccltSdk {
    public static class RconnCmdPacket {
        public int cmd;
        public byte[] data;
        public int dataLen;
    }

    public static class RconnFramePacket {
        public int mt;
        public int dataLen;
        public int timestamp;
        public int flags;
        public byte[] data;
    }

    public static int rcltConnect(String[] servers, int count, String uid, Object param, int bufSize) {
        return -1;
    }

    public static int getSessionId() {
        return -1;
    }

    public static int rcltStauts() {
        return -1;
    }

    public static void close() {
    }

    public static int sendCmd(int sessionId, int channel, int ioType, byte[] buf, int len) {
        return -1;
    }

    public static RconnCmdPacket readCmd(int timeoutMs) {
        waitFor(timeoutMs);
        return null;
    }

    public static int sendFrame(int sessionId, int channel, int codec, byte[] data, int len, int timestamp, int line) {
        return -1;
    }

    public static RconnFramePacket readFrameData(int channel, int timeoutMs) {
        waitFor(timeoutMs);
        return null;
    }

    /** A read waits out its time-out, as a read that finds nothing does. */
    private static void waitFor(int timeoutMs) {
        try {
            Thread.sleep(Math.max(timeoutMs, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
