/*
 * Turns Wi-Fi system broadcasts and one app-defined action into calls on a single optional
 * listener. Wi-Fi being enabled and new scan results both map to onWifiListChanged, a connected
 * network state maps to onWifiConnected, and the custom action maps to onUnavailable. Every other
 * state is ignored, and with no listener set every broadcast is ignored.
 */
package com.tg.appcommon.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiBroadcastReceiver extends BroadcastReceiver {

	public WifiBroadcastReceiverListener mReceiverListener;

	/**
	 * Not a system action, so only a broadcast sent with this exact string triggers onUnavailable.
	 */
	public static final String WIFI_NETWORK_REQUEST_UNAVAIABLE_ACTION = "action_wifi_network_request_onUnavailable";

	public void setReceiverListener(WifiBroadcastReceiverListener receiverListener) {
		mReceiverListener = receiverListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// A missing extra reads as 0, which matches neither handled case.
			int wifiStete = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiStete) {
				case WifiManager.WIFI_STATE_ENABLED:
					if (mReceiverListener != null) {
						mReceiverListener.onWifiListChanged();
					}
					break;

				case WifiManager.WIFI_STATE_DISABLED:
					break;
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			NetworkInfo nInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Disconnected and intermediate states trigger no callback; only CONNECTED reaches the
			// listener.
			if (NetworkInfo.State.DISCONNECTED == nInfo.getState()) {
				// 断开时不处理
			} else if (NetworkInfo.State.CONNECTED == nInfo.getState()) {
				if (mReceiverListener != null) {
					mReceiverListener.onWifiConnected();
				}
			} else {
				NetworkInfo.State state = nInfo.getState();
				state = null;
			}
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
			if (mReceiverListener != null) {
				mReceiverListener.onWifiListChanged();
			}
		} else if (WIFI_NETWORK_REQUEST_UNAVAIABLE_ACTION.equals(intent.getAction())) {
			if (mReceiverListener != null) {
				mReceiverListener.onUnavailable();
			}
		}
	}

	public interface WifiBroadcastReceiverListener {

		/**
		 * wifi 被连接
		 */
		void onWifiConnected();

		/**
		 * wifi列表改变
		 */
		void onWifiListChanged();

		/**
		 * wifi激活失败
		 */
		void onUnavailable();
	}
}
