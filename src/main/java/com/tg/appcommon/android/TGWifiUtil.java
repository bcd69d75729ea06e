/*
 * Reads scan results and saved networks from WifiManager, maps a capabilities string to the cipher
 * values WiFiScan defines, and checks through WifiToolkit whether the phone is on a given SSID.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.brirolin.module.core.wifi.scan.WiFiScan;
import com.brirolin.module.core.wifi.scan.WifiToolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi scan results and saved networks through Android's WifiManager.
 */
public class TGWifiUtil {
	public static final String TAG = "TGWifiUtil";

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The last scan's results, never null.
	 */
	public static List<ScanResult> getWifiScanResult(Context context) {
		List<ScanResult> list = wifiManager(context).getScanResults();
		// A null list from the manager becomes an empty one, so callers can iterate without a
		// check.
		return list == null ? new ArrayList<>() : list;
	}

	/**
	 * Keeps the first result of each SSID, in scan order.
	 */
	public static List<ScanResult> noSameName(List<ScanResult> list) {
		List<ScanResult> ret = new ArrayList<>();
		Set<String> names = new HashSet<>();
		for (ScanResult result : list) {
			// Set.add returns false for a name already seen, so for SSIDs A, B, A the second A is
			// dropped; results sharing an empty SSID also collapse to one.
			if (names.add(result.SSID)) {
				ret.add(result);
			}
		}
		return ret;
	}

	public static boolean isWiFiSecurity(ScanResult result) {
		return getWifiCipher(result.capabilities) != WiFiScan.CIPHER_NONE;
	}

	/**
	 * The cipher of addCameraWifiImpl for a scan result's capabilities string.
	 */
	public static int getWifiCipher(String capabilities) {
		if (TextUtils.isEmpty(capabilities)) {
			return WiFiScan.CIPHER_NONE;
		}
		// Upper-casing makes the matches case-insensitive, and WEP is tested first:
		// "[WPA2-PSK-CCMP][ESS]" gives CIPHER_WPA, "[WEP][ESS]" gives CIPHER_WEP, "[ESS]" gives
		// CIPHER_NONE.
		String caps = capabilities.toUpperCase();
		if (caps.contains("WEP")) {
			return WiFiScan.CIPHER_WEP;
		}
		if (caps.contains("WPA") || caps.contains("PSK") || caps.contains("SAE")) {
			return WiFiScan.CIPHER_WPA;
		}
		return WiFiScan.CIPHER_NONE;
	}

	public static boolean isTargetWifiConnectedNow(String ssid) {
		// An empty or null ssid never counts as connected, even when getCurWifi also returns null.
		return !TextUtils.isEmpty(ssid) && TextUtils.equals(ssid, WifiToolkit.getCurWifi());
	}

	/**
	 * Removes every saved network named ssid.
	 */
	public static void removeWifi(String ssid, Context context) {
		WifiManager manager = wifiManager(context);
		List<WifiConfiguration> configs = manager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		for (WifiConfiguration config : configs) {
			// Saved SSIDs are compared in quotes, so MyCam is matched as "MyCam"; the loop goes on
			// after a match, removing duplicates too.
			if (TextUtils.equals(config.SSID, "\"" + ssid + "\"")) {
				TGLog.i(TAG, "[removeWifi] " + config.SSID + " networkId = " + config.networkId);
				manager.removeNetwork(config.networkId);
			}
		}
	}
}
