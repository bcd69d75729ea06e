// Stand-in for inuker BluetoothKit: BleConnectOptions (no radio here, so the timeouts are not used).
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public static class Builder {
        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
