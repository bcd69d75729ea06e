package com.brirolin.ai.iot.client.sample;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.play.LiveButtonsTest;
import com.brirolin.ai.iot.client.sample.play.PhoneCamera;
import com.brirolin.ai.iot.client.sample.play.PhoneCodecs;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;
import com.brirolin.stubs.camera.CameraLan;
import com.brirolin.stubs.camera.CameraRtc;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of a phone, under Robolectric. Creates App, opens the launcher (or the
 * Activity named by -Dactivity with -Dextras=k=v,k=v), then replays the script -Dscript=FILE, one step
 * a line, and prints after each step the foreground activity, its visible views, any dialog and the
 * latest toast. Steps: tap ID|TEXT, longpress ID, type ID TEXT, pick ID POSITION, back, wait MS,
 * grant PERMISSION, clipboard TEXT, wifi-scan SSID,SSID..., wifi SSID (the joined network; on a camera's
 * hotspot AICAM_... the backend is out of reach), date YYYY-MM-DD and time HH:MM (the showing picker),
 * open CLASS [k=v ...], ring (the camera's doorbell rings through the backend), qr TEXT (a QR code of TEXT held to the
 * phone's camera, read by the scanner then showing or the next one), qr-of ID (the QR code shown in image view ID held
 * there), camera-reads ID (the camera looks at the QR code shown in ID and takes the network it names), push TITLE (a
 * notification pushed to the phone), open-notification TITLE (tapping it); "$code" in a typed text is the backend's
 * latest verification code, "$token" in a qr text the token it issued to the account at the start; an ID may be
 * PARENT/ID, the view ID inside the view PARENT. The backend and camera stand-ins come up first, with the account
 * -Duser/-Dpassword (demo@example.com / demo1234) owning the camera -Ddevice (CAMSTAND0001).
 * Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveButtonsTest.Mp4CoreStandIn.class, PhoneCodecs.class, PhoneCamera.Session.class, PhoneCamera.Reader.class})
public class StartRunner {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final java.util.Map<Activity, Activity> parents = new java.util.HashMap<>();
    private final java.util.Set<Activity> covered = new java.util.HashSet<>(); // stopped under another screen
    private BackendServer backend;
    private CameraDevice camera;
    private String token;

    @Test
    public void run() throws Exception {
        BackendServer.verbose = true;
        LiveButtonsTest.phone(); // a decoder in the codec list and a media store, as a phone has
        PhoneCodecs.install();
        PhoneCamera.install(RuntimeEnvironment.getApplication());
        backend = Stage.backend();
        String device = System.getProperty("device", "CAMSTAND0001");
        camera = new CameraDevice(device, "admin");
        camera.backend = backend.state;
        camera.screen = System.getProperty("screen"); // e.g. h264:320x240: a doorbell with a screen, for video chat
        camera.start(0);
        com.inuker.bluetooth.library.ClientManager.setClient(new com.brirolin.stubs.camera.CameraBle(camera)); // the phone's Bluetooth reaches the camera
        try {
            camera.lan.start(CameraLan.UDP_PORT, CameraLan.HTTP_PORT);
            camera.rtc.start(CameraRtc.WS_PORT); // its LAN WebRTC signalling
        } catch (java.io.IOException e) {
            System.out.println("camera LAN ports busy: " + e);
        }
        backend.state.addDevice(device, device, "admin");
        String user = System.getProperty("user", "demo@example.com");
        token = backend.state.signIn(user, System.getProperty("password", "demo1234"));
        backend.state.bindTo(user, device);
        if (System.getProperty("abilities") != null) backend.state.device(device).addProperty("abilities", System.getProperty("abilities")); // e.g. 2-composed: two cameras
        long now = System.currentTimeMillis() / 1000; // two events and a cloud recording of the latest, five minutes old
        backend.state.addCloudVideo(device, now - 305, now - 295, CameraDevice.cloudObject(backend.state.device(device).get("des_key").getAsString(), 1));
        backend.state.addEvent(device, "motion", now - 300, null);
        backend.state.addEvent(device, "body", now - 600, null);
        System.out.println("backend stand-in at " + backend.baseUrl() + ", user " + user + " owns camera " + device);
        shadowOf(wifi()).setDhcpInfo(new android.net.DhcpInfo()); // a phone always has DHCP info: zeros on no Wi-Fi
        String first = System.getProperty("activity", "com.brirolin.ai.iot.client.sample.internal.DispatchActivity");
        open(first, System.getProperty("extras", "").split(","));
        print("start");
        String script = System.getProperty("script");
        if (script == null) return;
        for (String raw : Files.readAllLines(Paths.get(script))) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            step(line);
            print(line);
        }
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        Activity top = top();
        switch (p[0]) {
            case "tap": {
                String key = p.length > 2 ? p[1] + " " + p[2] : p[1];
                ListView popup = popup();
                int row = popup == null ? -1 : rows(popup).indexOf(key);
                if (row >= 0) popup.performItemClick(popup.getAdapter().getView(row, null, popup), row, row);
                else {
                    View v = find(top, key);
                    while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent(); // a row's label
                    if (v.isEnabled()) v.performClick(); // a disabled view takes the touch and does nothing
                }
                break;
            }
            case "longpress": find(top, p[1]).performLongClick(); break;
            case "type": ((TextView) find(top, p[1])).setText(p.length > 2 ? p[2].replace("$code", String.valueOf(backend.lastCode())) : ""); break;
            case "pick": {
                View v = find(top, p[1]);
                int pos = Integer.parseInt(p[2]);
                if (v instanceof AdapterView) {
                    AdapterView<?> a = (AdapterView<?>) v;
                    a.performItemClick(a.getAdapter().getView(pos, null, a), pos, a.getAdapter().getItemId(pos));
                } else {
                    RecyclerView r = (RecyclerView) v;
                    r.measure(0, 0); r.layout(0, 0, 1080, 1920);
                    r.findViewHolderForAdapterPosition(pos).itemView.performClick();
                }
                break;
            }
            case "back": { // the back key goes to a showing dialog first, else to the activity's key handling
                Dialog d = dialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (d != null) d.dispatchKeyEvent(key);
                    else top.dispatchKeyEvent(key);
                }
                break;
            }
            case "wait": {
                long end = System.currentTimeMillis() + Long.parseLong(p[1]);
                while (System.currentTimeMillis() < end) { // the phone's clock goes on with the real one
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                    settle(); // screens started meanwhile open as they would on a phone
                    Thread.sleep(20);
                }
                break;
            }
            case "date": { // date YYYY-MM-DD: turns the showing date picker to that day
                String[] d = p[1].split("-");
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                break;
            }
            case "time": { // time HH:MM: turns the showing time picker to that time
                String[] t = p[1].split(":");
                ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
                break;
            }
            case "ring": backend.ring(System.getProperty("device", "CAMSTAND0001")); break;
            case "grant": shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p[1]); break;
            case "clipboard": {
                ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", line.substring(line.indexOf(' ') + 1)));
                break;
            }
            case "wifi-scan": {
                java.util.List<ScanResult> list = new java.util.ArrayList<>();
                for (String ssid : line.substring(line.indexOf(' ') + 1).split(",")) {
                    ScanResult r = new ScanResult();
                    r.SSID = ssid.trim();
                    r.BSSID = "02:00:00:00:00:0" + list.size();
                    r.capabilities = r.SSID.startsWith("AICAM_") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]"; // a camera's hotspot is open
                    list.add(r);
                }
                shadowOf(wifi()).setScanResults(list);
                break;
            }
            case "wifi": {
                Stage.joined(line.substring(line.indexOf(' ') + 1));
                backend.reachable = !p[1].startsWith("AICAM_"); // a camera's hotspot has no internet
                Stage.leaseFromThisMachine(); // the phone's address and its gateway: this machine
                break;
            }
            case "open": open(p[1], p.length > 2 ? p[2].split("\\s+") : new String[0]); break;
            case "qr": RemoteView.inFront(line.substring(line.indexOf(' ') + 1).replace("$token", token)); break;
            case "qr-of": RemoteView.inFront(Stage.qrShownIn((ImageView) find(top, p[1]))); break;
            case "camera-reads": camera.provision(Stage.qrShownIn((ImageView) find(top, p[1]))); break;
            case "push": PushServiceFactory.getCloudPushService().deliver(line.substring(line.indexOf(' ') + 1), "", "1"); break; // on the channel HomeActivity makes
            case "open-notification": {
                String title = line.substring(line.indexOf(' ') + 1);
                StatusBarNotification shown = null;
                for (StatusBarNotification n : notifications().getActiveNotifications())
                    if (title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE))) shown = n;
                if (shown == null) throw new IllegalArgumentException("no notification " + title);
                shown.getNotification().contentIntent.send();
                if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(shown.getId());
                break;
            }
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    private void open(String cls, String[] extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<? extends Activity>) Class.forName(cls));
        for (String e : extras) {
            int i = e.indexOf('=');
            if (i > 0) intent.putExtra(e.substring(0, i), e.substring(i + 1));
        }
        launch(intent, null);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity from) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty() && covered.add(top())) stack.peek().pause().stop(); // the screen it covers goes to the background
        stack.push(Robolectric.buildActivity(c, intent).setup());
        if (from != null) parents.put(top(), from); // before settle, which may open the screens this one starts
        settle();
    }

    /** Runs the main looper, follows started activities and drops finished ones. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            if (!stack.isEmpty()) surfaces(top().getWindow().getDecorView());
            Intent next = null;
            Activity from = null;
            for (ActivityController<? extends Activity> c : stack) {
                next = shadowOf(c.get()).getNextStartedActivity();
                if (next != null) { from = c.get(); break; }
            }
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = false;
            // a screen opened as its opener finishes covers it first, so the one beneath stays in the background
            if (next != null && next.getComponent() != null) { launch(next, from); changed = true; }
            ActivityController<? extends Activity> shown = stack.peek();
            for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> c = it.next();
                if (!c.get().isFinishing()) continue;
                it.remove();
                if (!covered.remove(c.get())) c.pause().stop();
                Activity done = c.destroy().get();
                Activity parent = parents.remove(done);
                // a screen started for a result hands it back to the one that started it
                try { if (parent != null) shadowOf(parent).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent()); }
                catch (RuntimeException notForResult) { }
                changed = true;
            }
            if (!stack.isEmpty() && stack.peek() != shown && covered.remove(top())) stack.peek().restart().start().resume(); // back in front
            if (!changed) return;
        }
    }

    /** Hands each new video view a surface, as the phone's window would (Robolectric's gives none). */
    private void surfaces(View v) {
        if (v instanceof android.view.TextureView) {
            android.view.TextureView t = (android.view.TextureView) v;
            if (!t.isAvailable() && t.getSurfaceTextureListener() != null && t.isAttachedToWindow()) {
                android.graphics.SurfaceTexture st = new android.graphics.SurfaceTexture(0);
                t.setSurfaceTexture(st);
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The list of a showing popup window (a popup menu), if any. */
    @SuppressWarnings("unchecked")
    private ListView popup() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        java.util.List<View> roots = (java.util.List<View>) f.get(global);
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView l = listIn(roots.get(i));
            if (l != null && l.getAdapter() != null && roots.get(i).getClass().getName().contains("Popup")) return l;
        }
        return null;
    }

    private ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private java.util.List<String> rows(ListView l) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) rows.add(String.valueOf(l.getAdapter().getItem(i)));
        return rows;
    }

    private WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The showing dialog, unless it belongs to a screen another covers (out of sight there). */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity && c != top() ? null : d;
    }

    private View find(Activity a, String key) {
        View root = a.getWindow().getDecorView();
        Accounts.shown(a); // lays the screen out tall, so a long list shows all its rows
        Dialog d = dialog();
        if (d != null) {
            View v = find(d.getWindow().getDecorView(), key);
            if (v != null) return v;
        }
        View v = find(root, key);
        if (v == null) throw new IllegalArgumentException("no view " + key + " on " + a.getClass().getName());
        return v;
    }

    private View find(View root, String key) {
        int slash = key.indexOf('/'); // PARENT/ID: the view ID inside the view PARENT, where two share an inner id
        View inner = slash > 0 ? find(root, key.substring(0, slash)) : null;
        if (inner != null) inner = find(inner, key.substring(slash + 1));
        if (inner != null) return inner;
        int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
        if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
        return findText(root, key);
    }

    private View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return clickable(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View clickable(View v) {
        View c = v;
        while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        return c != null && c.isClickable() ? c : v;
    }

    private void print(String step) throws Exception {
        StringBuilder sb = new StringBuilder("== ").append(step).append('\n');
        Activity a = top();
        sb.append("activity: ").append(a.getClass().getName()).append('\n');
        dump(a.getWindow().getDecorView(), sb, "  ");
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog:\n");
            dump(d.getWindow().getDecorView(), sb, "  ");
        }
        ListView popup = popup();
        if (popup != null) sb.append("popup: ").append(rows(popup)).append('\n');
        sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        for (StatusBarNotification n : notifications().getActiveNotifications())
            sb.append("notification: ").append(n.getNotification().extras.getString(Notification.EXTRA_TITLE)).append('\n');
        System.out.println(sb);
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            sb.append(indent).append(v.getClass().getSimpleName());
            if (!id.isEmpty()) sb.append(" #").append(id);
            if (text != null && text.length() > 0) sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof Animatable) // e.g. a GIF
                sb.append(" [").append(((ImageView) v).getDrawable().getClass().getSimpleName()).append(']');
            if (v instanceof android.webkit.WebView) sb.append(" url=").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()); // the page it shows
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent + (id.isEmpty() ? "" : "  "));
        }
    }

}
