/*
 * Reports the device's connection state: it classifies the active network as Wi‑Fi, a mobile
 * generation or none, names the connected Wi‑Fi access point and whether it is encrypted, and
 * looks up the default gateway. It also applies text rules to IPv4 addresses to call them internal
 * or gateway-like. getNetworkType and isNetworkConnected read the active NetworkInfo from
 * ConnectivityManager. getConnectWifiSSID combines WifiManager connection info with scan results
 * or saved configurations, and uses getSecurity for the latter. isGatewayIp consults getGatewayIp
 * before its text checks, and no method keeps state between calls.
 */
package com.brirolin.base.toolkit;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresPermission;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

public class NetworkUtil {
	public static final String TAG = "NetworkUtilTAG";
	public static final String[] INTERNAL_IP_PREFIXES = {
		"10.",
		"172.16.",
		"192.168.",
		"100.64."
	};

	public static final String[] GATEWAY_IP_PREFIXES = {
		".1.1",
		".1.254"
	};

	/**
	 * Throws on any construction, since every member is static.
	 */
	public NetworkUtil() {
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	@RequiresPermission(ACCESS_NETWORK_STATE)
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		// Returns null when the system has no default network, so callers must check before use.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	@RequiresPermission(ACCESS_NETWORK_STATE)
	public static NetworkType getNetworkType(Context context) {
		// Stays NETWORK_NO when there is no active network or it reports itself unavailable.
		NetworkType netType = NetworkType.NETWORK_NO;
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.isAvailable()) {
			// Only Wi‑Fi and mobile transports are classified further; any other transport type
			// gets NETWORK_UNKNOWN below.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NetworkType.NETWORK_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// The mobile subtype constant is bucketed into 2G, 3G or 4G, with IWLAN counted as
				// 4G.
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GSM: // 移动和联通 GSM
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE一种2.75G无线技术
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_CDMA: // cdma (电信)
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netType = NetworkType.NETWORK_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS: // 联通 （3G）
					case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO-0 - EVDO（Evolution－Data Only）提供无线高速上网服务
					case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO-A- 电信的高速无线宽带上网服务
					case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA被3GPP确定为3G标准的演进版本
					case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA（High Speed Uplink Packet Access)
					case TelephonyManager.NETWORK_TYPE_HSPA: //HSPA（High Speed Packet Access）
					case TelephonyManager.NETWORK_TYPE_EVDO_B: //EVDO-B, EVDO 升级版本
					case TelephonyManager.NETWORK_TYPE_EHRPD: // evolved High Rate Packet Data
					case TelephonyManager.NETWORK_TYPE_HSPAP: //HSPAP, 升级版本
					case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
						netType = NetworkType.NETWORK_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE: //LTE, Long Term Evolution 4G
					case TelephonyManager.NETWORK_TYPE_IWLAN:
						netType = NetworkType.NETWORK_4G;
						break;
					default:
						// A subtype without a case here is classified by its reported name,
						// compared case-insensitively: "WCDMA" gives 3G and an unlisted name gives
						// NETWORK_UNKNOWN.
						String subtypeName = info.getSubtypeName();
						if (subtypeName.equalsIgnoreCase("TD-SCDMA")
								|| subtypeName.equalsIgnoreCase("WCDMA")
								|| subtypeName.equalsIgnoreCase("CDMA2000")) {
							netType = NetworkType.NETWORK_3G;
						} else {
							netType = NetworkType.NETWORK_UNKNOWN;
						}
						break;
				}
			} else {
				netType = NetworkType.NETWORK_UNKNOWN;
			}
		}
		return netType;
	}

	@SuppressLint("MissingPermission")
	public static WifiAp getConnectWifiSSID(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = mWifiManager.getConnectionInfo();
		String wifi = winfo.getSSID();

		WifiAp wifiAp = new WifiAp();
		// enctype stays 0 unless a matching scan result or saved configuration shows encryption,
		// in which case it becomes 1.
		wifiAp.enctype = 0;
		try {
			// The network id is read up front for the hidden-SSID branch, which must match saved
			// configurations by id because the system reports "<unknown ssid>" instead of a name.
			int nId = winfo.getNetworkId();

			// is hide ssid ?
			if (!TextUtils.equals("<unknown ssid>", wifi)) {
				List<ScanResult> list = mWifiManager.getScanResults();
				// getSSID wraps a UTF-8 name in double-quote characters, which are stripped so it
				// can equal ScanResult.SSID; the length check leaves a string of just two quotes
				// as is.
				if (wifi.length() > 2 && wifi.startsWith("\"") && wifi.endsWith("\"")) {
					wifi = wifi.substring(1, wifi.length() - 1);
				}

				// The first scan result with the same SSID decides the flag; capabilities are
				// lowercased, so "[WPA2-PSK-CCMP][ESS]" contains "wpa". With no match, enctype
				// stays 0.
				for (ScanResult sc : list) {
					String caps = sc.capabilities.toLowerCase();
					if (TextUtils.isEmpty(sc.SSID)) continue;

					if (TextUtils.equals(sc.SSID, wifi)) {
						if (caps.contains("wep") || caps.contains("wpa")) {
							wifiAp.enctype = 1;
						}

						break;
					}
				}
			} else {
				// A hidden network takes its SSID from the saved configuration with the same id,
				// and getSecurity decides the encryption flag.
				List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
				if (wifiList != null) {
					for (WifiConfiguration config : wifiList) {
						if (config.networkId == nId) {

							wifi = config.SSID;
							if (getSecurity(config) != 0) {
								wifiAp.enctype = 1;
							}

							break;
						}
					}
				}
			}
		} catch (Throwable ex) {
			// A failure in either lookup, such as a null scan list or a denied permission, is only
			// logged, and the access point is returned with whatever was set before it.
			Log.e(TAG, "[getConnectWifiSSID] e = " + ex);
		}

		// Repeated because the SSID taken from a saved configuration is quoted, and the try block
		// may have exited before the first strip.
		if (wifi.length() > 2 && wifi.startsWith("\"") && wifi.endsWith("\"")) {
			wifi = wifi.substring(1, wifi.length() - 1);
		}
		wifiAp.ssid = wifi;

		return wifiAp;
	}

	/**
	 * Codes returned by getSecurity; getConnectWifiSSID only tells SECURITY_NONE apart from the
	 * rest.
	 */
	static final int SECURITY_PSK = 2;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_NONE = 0;
	static final int SECURITY_EAP = 3;

	/**
	 * 检测当前网络是否可用
	 *
	 * @param context {@link Context}
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network gives false; a present network is judged by
		// isAvailable, not by whether it is connected.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isInternalIp(String ipAddress) {
		try {
			// A literal address is parsed without a lookup, but a host name is resolved through
			// DNS; any parse or lookup failure ends in the empty catch and returns false.
			InetAddress inetAddress = InetAddress.getByName(ipAddress);

			if (inetAddress.isAnyLocalAddress() || inetAddress.isLoopbackAddress()) {
				return true;
			}

			// Only IPv4 addresses get the prefix check, so any other IPv6 address returns false.
			if (inetAddress instanceof Inet4Address) {
				String ip = inetAddress.getHostAddress();
				for (String prefix : INTERNAL_IP_PREFIXES) {
					if (ip.startsWith(prefix)) {
						return true;
					}
				}
			}

		} catch (Exception e) {

		}

		return false;
	}

	public static boolean isGatewayIp( String targetIp, Context context) {
		try {
			String hostAddress = getGatewayIp(context);
			if (hostAddress != null && hostAddress.equals(targetIp.trim())) {
				return true;
			}

			// Otherwise wildcard, loopback and IPv4 addresses ending in a GATEWAY_IP_PREFIXES
			// suffix count as gateways; a null or unresolvable target is logged and gives false.
			InetAddress address = InetAddress.getByName(targetIp.trim());
			if (address.isAnyLocalAddress() || address.isLoopbackAddress()) {
				return true;
			}
			if (address instanceof Inet4Address) {
				for (String prefix : GATEWAY_IP_PREFIXES) {
					String ip = address.getHostAddress();
					if (ip.endsWith(prefix)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isGatewayIp: " + e.getMessage());
		}
		return false;
	}

	public static String getGatewayIp(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}

		Network network = null;
		// getActiveNetwork exists only from API 23, so on older devices this method always returns
		// null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			network = cm.getActiveNetwork();
		}
		if (network == null) {
			return null;
		}

		LinkProperties linkProperties = cm.getLinkProperties(network);
		if (linkProperties == null) {
			return null;
		}

		List<RouteInfo> routes = linkProperties.getRoutes();
		// The first default route in list order decides the result, and on a dual-stack link that
		// may be an IPv6 gateway; a default route without a gateway gives null without searching
		// further.
		for (RouteInfo route : routes) {
			if (route.isDefaultRoute()) {
				InetAddress gatewayAddress = route.getGateway();
				return gatewayAddress != null ? gatewayAddress.getHostAddress() : null;
			}
		}
		return null;
	}

	public static int getSecurity(WifiConfiguration config) {
		// Checks run in a fixed order: PSK, then EAP or 802.1X, then WEP when the first key slot
		// is set, otherwise NONE. A config allowing both PSK and EAP reports PSK.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
				config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}
}
