// Stand-in for inuker BluetoothKit: BleReadResponse.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
