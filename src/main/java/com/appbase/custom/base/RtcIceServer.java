package com.appbase.custom.base;

/**
 * A STUN/TURN server of a WebRTC device ("tg_webrtc" in the device's connection info).
 */
public class RtcIceServer {

    public String ip;

    public String port;

    public String user;

    public String pass;

    /**
     * 1: a TURN server, otherwise STUN.
     */
    public int is_turn;
}
