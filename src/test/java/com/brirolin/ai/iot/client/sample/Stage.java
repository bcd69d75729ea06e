package com.brirolin.ai.iot.client.sample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.builtin.account.BuiltinAccount;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the backend stand-in, and the setting that points the app at it. */
public final class Stage {

    private Stage() {
    }

    /** The joined network's DHCP lease: the phone's address, the DHCP server and the gateway are all this machine. */
    public static void leaseFromThisMachine() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcp.serverAddress = dhcp.gateway = 0x0100007f; // 127.0.0.1, low byte first
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** The phone has joined the Wi-Fi network ssid. */
    public static void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts the backend stand-in on a free local port and points the running app at it. */
    public static BackendServer backend() throws IOException {
        BackendServer backend = new BackendServer();
        String base = backend.start();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setString(app, EnvironmentProxy.PRE_SERVER_URL, base);
        PreferenceUtil.setString(app, EnvironmentProxy.PRE_SERVER__OPEN_API_URL, base);
        PreferenceUtil.setString(app, EnvironmentProxy.PRE_WEB_SOCKET_URL, base);
        CoreApiUrl.TG_HUB = base;
        EnvironmentProxy.configureDefaultHost();
        CoreBackendService.reset();
        return backend;
    }

    /** Starts the backend stand-in and signs user up and in through the app's own account API. */
    public static BackendServer signedIn(String user) throws Exception {
        BackendServer b = backend();
        AtomicReference<Object> r = new AtomicReference<>();
        BuiltinAccount.register().requireVerificationCode(RuntimeEnvironment.getApplication(), user, "86", r::set);
        assertTrue(await(() -> r.get() != null, 5000));
        r.set(null);
        BuiltinAccount.register().create(user, b.lastCode(), "pw123456", "86", "CN", r::set);
        assertTrue(await(() -> r.get() != null, 5000));
        r.set(null);
        BuiltinAccount.login().login(user, "pw123456", "86", r::set);
        assertTrue(await(() -> r.get() != null, 5000));
        return b;
    }

    /** Adds camera id to the backend stand-in, binds it to user and starts its camera stand-in. */
    public static CameraDevice camera(BackendServer backend, String user, String id) throws IOException {
        backend.state.addDevice(id, id, "admin");
        backend.state.bindTo(user, id);
        CameraDevice camera = new CameraDevice(id, "admin");
        camera.backend = backend.state;
        camera.start(0);
        return camera;
    }

    /** The text of the QR code an image view shows, read with zxing as a camera held to the screen would read it. */
    public static String qrShownIn(ImageView view) throws ReaderException {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** As await, but the main looper's clock moves clockMs on at each look, so delayed posts (retries, polls, timers) run too. */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMs, long clockMs) throws InterruptedException {
        return await(() -> {
            ShadowLooper.idleMainLooper(clockMs, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Sends the app's HTTP requests for the camera's fixed port 20202 to port on this machine instead (set back by the caller). */
    public static void routeDevicePortTo(int port) {
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(uri.getPort() == com.brirolin.stubs.camera.CameraLan.HTTP_PORT
                        ? new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", port)) : java.net.Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, IOException e) {
            }
        });
    }

    /** Runs the main looper until the condition holds or the time is up; background threads go on meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
