// Stand-in for inuker BluetoothKit: BluetoothClient, a Bluetooth LE client. There is no radio
// here: a search finds nothing, and connect, read, write and MTU requests fail (-1). Answers come
// on the main thread, as in the library.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

/**
 * No radio here: a search reports start then stop with no device found, connect, MTU, read and
 * write answer REQUEST_FAILED, getConnectStatus is always disconnected, and openBluetooth only
 * sets a flag, where the library drives the phone's real adapter.
 */
public class BluetoothClient {
    public static final int REQUEST_FAILED = -1;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private boolean opened;

    public boolean openBluetooth() {
        opened = true;
        return true;
    }

    public boolean isBluetoothOpened() {
        return opened;
    }

    public void search(SearchRequest request, SearchResponse response) {
        handler.post(() -> {
            response.onSearchStarted();
            response.onSearchStopped();
        });
    }

    public void stopSearch() {
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        handler.post(() -> response.onResponse(REQUEST_FAILED, null));
    }

    public int getConnectStatus(String mac) {
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        handler.post(() -> response.onResponse(REQUEST_FAILED, null));
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        handler.post(() -> response.onResponse(REQUEST_FAILED, null));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        handler.post(() -> response.onResponse(REQUEST_FAILED));
    }
}
