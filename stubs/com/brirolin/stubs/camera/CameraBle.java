// Stands in for the camera's Bluetooth LE side, as the phone's BluetoothKit client reaches it: a
// BluetoothClient (hand it to ClientManager.setClient) whose search finds the camera as
// "AICAM_<id>", whose connect discovers its write+read+notify characteristic 0000fec8-..., and whose
// write of the binding frame (8-byte IOCtrl header, then the 32774 payload ssid[64] password[64]
// userId(4) token[48]) reaches CameraDevice.provision; a read after that gives the 32775 answer.
package com.brirolin.stubs.camera;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class CameraBle extends BluetoothClient {
    public static final String ADDRESS = "02:00:00:00:0B:01";
    public static final UUID SERVICE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private final CameraDevice device;
    private volatile boolean connected, written;

    public CameraBle(CameraDevice device) {
        this.device = device;
    }

    @Override
    public void search(SearchRequest request, SearchResponse response) {
        handler.post(() -> {
            response.onSearchStarted();
            response.onDeviceFounded(new SearchResult("AICAM_" + device.deviceId, ADDRESS));
            response.onSearchStopped();
        });
    }

    @Override
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        if (!ADDRESS.equals(mac)) {
            super.connect(mac, options, response);
            return;
        }
        connected = true;
        int property = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BleGattProfile profile = new BleGattProfile(Collections.singletonList(
                new BleGattService(SERVICE, Collections.singletonList(new BleGattCharacter(CHARACTER, property)))));
        handler.post(() -> response.onResponse(BluetoothGatt.GATT_SUCCESS, profile));
    }

    @Override
    public int getConnectStatus(String mac) {
        return connected && ADDRESS.equals(mac) ? BluetoothProfile.STATE_CONNECTED : super.getConnectStatus(mac);
    }

    @Override
    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        handler.post(() -> response.onResponse(0, mtu));
    }

    @Override
    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        if (!written || !CHARACTER.equals(character)) {
            super.read(mac, service, character, response);
            return;
        }
        byte[] answer = CameraDevice.le(12).putInt(32775).putInt(4).putInt(0).array();
        handler.post(() -> response.onResponse(0, answer));
    }

    @Override
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        if (!connected || !CHARACTER.equals(character) || value.length < 8 + 180 || CameraDevice.intAt(value, 0) != 32774) {
            super.write(mac, service, character, value, response);
            return;
        }
        device.provision(text(value, 8 + 132, 48), text(value, 8, 64), text(value, 8 + 64, 64));
        written = true;
        handler.post(() -> response.onResponse(0));
    }

    private static String text(byte[] b, int off, int width) {
        return new String(b, off, width, StandardCharsets.UTF_8).replaceAll("(?s)\u0000.*", "");
    }
}
