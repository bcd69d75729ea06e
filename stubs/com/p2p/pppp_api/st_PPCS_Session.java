// Stand-in for the CS2 PPCS P2P SDK (com.p2p.pppp_api): st_PPCS_Session, filled by PPCS_Check.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    String myWanIP = "";
    String remoteIP = "";
    int remotePort;
    int mode;

    public String getMyWanIP() {
        return myWanIP;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /** 0 = P2P, 1 = relay; a loopback connection is always P2P. */
    public int getMode() {
        return mode;
    }
}
