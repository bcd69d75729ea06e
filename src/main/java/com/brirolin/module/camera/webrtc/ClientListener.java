/*
 * Commands report back through it; a signaling parse error arrives as onThrowable.
 */
package com.brirolin.module.camera.webrtc;

/**
 * 信令命令执行时回调给相机
 */
public interface ClientListener {

    void onRemovePeer(String id);

    void onCall(String id);

    void onInitializingCall(Peer peer);

    void onThrowable(Throwable throwable);
}
