// Stand-in for inuker BluetoothKit: BleMtuResponse.
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer data);
}
