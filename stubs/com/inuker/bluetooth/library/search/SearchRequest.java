// Stand-in for inuker BluetoothKit: SearchRequest (no radio here, so the durations are not used).
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public static class Builder {
        public Builder searchBluetoothLeDevice(int duration) {
            return this;
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest();
        }
    }
}
