/*
 * Buffers the traffic of a WebRTC peer: command packets and connection-status codes each go into
 * one shared blocking queue, and audio/video frames go into per-channel queues that are created
 * when a channel is first seen. Producers push through updateStatus, revCmdData and revAVFrame,
 * and consumers wait with a timeout in getRtcStatus, readCmd and readFrameData. The queues are
 * thread-safe themselves, but the channel map is not, so every access to it synchronizes on the
 * map. Outgoing commands are split into chunks of at most 10240 bytes before being handed to the
 * peer.
 */
package com.brirolin.module.camera.webrtc;

import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WebrtcBuffer {

    public LinkedBlockingQueue<byte[]> cmdQueue = new LinkedBlockingQueue<>();
    public LinkedBlockingQueue<Integer> connectQueue = new LinkedBlockingQueue<>();
    public HashMap<Integer, BlockingQueue<byte[]>> dataList = new HashMap<>();

    /**
     * Waits up to timeout milliseconds for the next status code and returns -1 on timeout or
     * interruption, so -1 cannot be told apart from a real status of -1.
     */
    public int getRtcStatus(long timeout)
    {
        try {
            Integer status = connectQueue.poll(timeout, TimeUnit.MILLISECONDS);
            if (status != null) {
                return status;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void updateStatus(int i)
    {
        connectQueue.add(i);
    }

    /**
     * Returns null both when no command arrives within timeout milliseconds and when the wait is
     * interrupted.
     */
    public byte[] readCmd(int timeout)
    {
        try {
            return cmdQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void revCmdData(byte[] bytes)
    {
        if (bytes != null)
        {
            cmdQueue.add(bytes);
        }
    }

    /**
     * Each frame queue is emptied before the map is dropped, so a reader that already holds a
     * queue reference finds no stale frames. Below API 24 only the map is cleared, and any
     * exception from emptying is ignored so that the map clear still runs.
     */
    public void clear()
    {
        connectQueue.clear();
        cmdQueue.clear();
        synchronized (dataList) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataList.forEach((i, buffer) -> buffer.clear());
                }
            } catch (Exception e)
            {
            }
            dataList.clear();
        }
    }

    /**
     * The channel queue is registered even when bytes is null, so a null call opens channel c for
     * readFrameData without queueing anything.
     */
    public void revAVFrame(int c, byte[] bytes)
    {
        BlockingQueue<byte[]> linkedBlockingQueue;
        synchronized (dataList) {
            linkedBlockingQueue = dataList.get(c);

            if (linkedBlockingQueue == null)
            {
                linkedBlockingQueue = new LinkedBlockingQueue<>();
                dataList.put(c, linkedBlockingQueue);
            }
        }

        if (bytes == null) {
            return;
        }

        linkedBlockingQueue.add(bytes);
    }

    /**
     * The lock covers only the lookup, and the timed poll runs outside it so a waiting reader does
     * not block revAVFrame. Returns null for an unknown channel, a timeout or an interruption.
     */
    public byte[] readFrameData(int c, int delay)
    {
        BlockingQueue<byte[]> linkedBlockingQueue;
        synchronized (dataList) {
            linkedBlockingQueue = dataList.get(c);
        }
        if (linkedBlockingQueue == null)
        {
            return null;
        }

        try {
            return linkedBlockingQueue.poll(delay, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Example: 25000 bytes gives ceil(2.44) = 3 chunks of 10240, 10240 and 4520 bytes. Sending
     * stops at the first nonzero result and returns it. An empty array gives zero chunks and
     * returns 0 without calling the peer.
     */
    public int sendCmd(Peer peer, byte[] bytes)
    {
        if (peer == null || bytes == null)
        {
            return -1;
        }

        int maxBytes = 10240;

        int batchCount = (int)Math.ceil((double) bytes.length / maxBytes);

        int lastRet = 0;
        for (int i=0; i < batchCount; i++)
        {
            int offset = i * maxBytes;
            int tmpCount = Math.min(offset + maxBytes, bytes.length);
            byte[] tmpData = new byte[tmpCount - offset];
            System.arraycopy(bytes, offset, tmpData, 0, tmpData.length);
            lastRet = peer.sendCmd(tmpData);

            if (lastRet != 0)
            {
                break;
            }
        }

        return lastRet;
    }

    /**
     * A null peer returns -1, the same code sendCmd uses.
     */
    public int sendAudio(Peer peer, byte[] bytes)
    {
        if (peer != null)
        {
            return peer.sendAudio(bytes);
        }
        return -1;
    }

}
