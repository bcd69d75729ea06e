// Stand-in for the CS2 PPCS P2P SDK (com.p2p.pppp_api): st_PPCS_NetInfo, filled by
// PPCS_NetworkDetect. There is no P2P server here, so the server flags stay 0 and the NAT type
// unknown.
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {
    int bFlagInternet;
    int bFlagHostResolved;
    int bFlagServerHello;
    int natType;
    String myLanIP = "";
    String myWanIP = "";

    public int getbFlagInternet() {
        return bFlagInternet;
    }

    public int getbFlagHostResolved() {
        return bFlagHostResolved;
    }

    public int getbFlagServerHello() {
        return bFlagServerHello;
    }

    public int getNAT_Type() {
        return natType;
    }

    public String getMyLanIP() {
        return myLanIP;
    }

    public String getMyWanIP() {
        return myWanIP;
    }
}
