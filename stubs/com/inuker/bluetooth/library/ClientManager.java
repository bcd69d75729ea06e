// Stand-in for inuker BluetoothKit: ClientManager, holder of the shared BluetoothClient. A test
// may put in a client of its own (one that finds and talks to a fake device) with setClient.
package com.inuker.bluetooth.library;

public class ClientManager {
    private static BluetoothClient client;

    public static synchronized BluetoothClient getClient() {
        if (client == null) client = new BluetoothClient();
        return client;
    }

    public static synchronized void setClient(BluetoothClient bluetoothClient) {
        client = bluetoothClient;
    }
}
