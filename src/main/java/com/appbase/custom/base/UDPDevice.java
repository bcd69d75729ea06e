package com.appbase.custom.base;

/**
 * A device that answered the LAN search ("REPLY * CTP/1.0" on UDP), one field per reply line.
 */
public class UDPDevice {

    /**
     * Serial number, 12 characters.
     */
    public String sn = "";

    /**
     * Device state from "-state 0x..".
     */
    public int state;

    public String ip = "";

    /**
     * P2P id, the text before the first comma.
     */
    public String p2pid = "";

    /**
     * Network setup the device offers; contains "tgwebrtc" when it speaks WebRTC on the LAN.
     */
    public String setwifi = "";

    @Override
    public String toString() {
        return "UDPDevice{sn='" + sn + "', state=" + state + ", ip='" + ip + "', p2pid='" + p2pid
                + "', setwifi='" + setwifi + "'}";
    }
}
