package com.brirolin.base.toolkit;

/**
 * Kind of the active network, as NetworkUtil.getNetworkType reports it.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
