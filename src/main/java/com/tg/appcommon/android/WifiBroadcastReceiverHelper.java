/*
 * Owns at most one WifiBroadcastReceiver and registers it for three Wi-Fi system actions plus the
 * receiver's custom action. Each registerReceiver call drops any earlier receiver and creates a
 * fresh one without a listener. setReceiverListener therefore has to be called after registering;
 * before that it does nothing.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * description: wifi 广播帮助类
 */
public class WifiBroadcastReceiverHelper {

	public WifiBroadcastReceiver mWifiBroadcastReceiver;

	public WifiBroadcastReceiverHelper() {
	}

	public WifiBroadcastReceiver getWifiBroadcastReceiver() {
		return this.mWifiBroadcastReceiver;
	}

	public void unregisterReceiver(Context context) {
		if (mWifiBroadcastReceiver != null) {
			// The field is cleared next, so a second unregister call skips this platform call,
			// which throws for a receiver that is not registered.
			context.unregisterReceiver(mWifiBroadcastReceiver);

			mWifiBroadcastReceiver = null;
		}
	}

	public void registerReceiver(Context context) {
		unregisterReceiver(context);

		mWifiBroadcastReceiver = new WifiBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiBroadcastReceiver.WIFI_NETWORK_REQUEST_UNAVAIABLE_ACTION);

		// From Android 12 the receiver is registered as not exported, so other apps cannot deliver
		// to it; the custom action then has to be sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			context.registerReceiver(mWifiBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else {
			context.registerReceiver(mWifiBroadcastReceiver, intentFilter);
		}
	}

	public void setReceiverListener(WifiBroadcastReceiver.WifiBroadcastReceiverListener receiverListener) {
		if (mWifiBroadcastReceiver != null) {
			mWifiBroadcastReceiver.setReceiverListener(receiverListener);
		}
	}

}
