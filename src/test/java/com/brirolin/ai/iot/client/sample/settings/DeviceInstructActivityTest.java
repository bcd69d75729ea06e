package com.brirolin.ai.iot.client.sample.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.binding.BindingIPConfigActivity;
import com.brirolin.ai.iot.client.sample.view.IPEditText;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Standard and raw device commands sent to the camera stand-in from the command screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstructActivityTest {

    static final String ID = "CAM000000007";
    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "inst@x.com");
        camera = Stage.camera(backend, "inst@x.com", ID);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        camera.stop();
        backend.stop();
    }

    /** Opens the activity the launch call started. */
    public static <T extends Activity> ActivityController<T> launched(Class<T> c, java.util.function.Consumer<Activity> launch) {
        // The launch call starts the target from a plain host activity; its next started intent is
        // then built and set up as the real screen.
        Activity host = Robolectric.setupActivity(Activity.class);
        launch.accept(host);
        return Robolectric.buildActivity(c, shadowOf(host).getNextStartedActivity()).setup();
    }

    private <T extends Activity> T open(Class<T> c, java.util.function.Consumer<Activity> launch) {
        ActivityController<T> ac = launched(c, launch);
        controller = ac;
        return ac.get();
    }

    /** Taps the shown view whose text is text (or its list row). */
    static void tap(Activity a, String text) {
        Accounts.shown(a);
        View v = find(a.getWindow().getDecorView(), text);
        // The failure message lists what was shown, to tell a missing label from a wrong one.
        if (v == null) throw new AssertionError("no " + text + " in " + Accounts.shown(a));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // Labels inside list rows often carry no listener, so the walk up to a clickable parent
        // reaches the row.
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first, first match in child order; isShown skips hidden views with the same text,
        // and contentEquals also matches styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String command(Activity a, String name) throws Exception {
        // Kept so the wait can tell a new reply dialog from one already shown.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap(a, name);
        boolean shown = Stage.await(() -> ShadowDialog.getLatestDialog() != before && Accounts.shownDialog().contains("关闭"), 8000);
        assertTrue(name + ": " + (ShadowDialog.getLatestDialog() == null ? null : Accounts.shownDialog()), shown);
        String text = Accounts.shownDialog();
        // Dismissing clears the way for the next command's tap and wait.
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private DeviceInstructActivity connected() throws Exception {
        DeviceInstructActivity a = open(DeviceInstructActivity.class, h -> DeviceInstructActivity.Companion.launch(h, ID, 1));
        // Waits for the command list, then for the dialog containing 注意, and dismisses it before
        // any command is tapped.
        assertTrue(Stage.await(() -> a.findViewById(R.id.list).getVisibility() == View.VISIBLE, 15000));
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() != null && Accounts.shownDialog().contains("注意"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        return a;
    }

    @Test
    public void setThenGetShowsTheValueSet() throws Exception {
        DeviceInstructActivity a = connected();
        // Expands the status light group so its commands become shown and tappable.
        tap(a, "状态灯");
        // Set on, query, set off, query: each query must report the value set just before it.
        assertTrue(command(a, "状态灯-开启").contains("成功"));
        assertTrue(command(a, "状态灯-查询状态").contains("true"));
        assertTrue(command(a, "状态灯-关闭").contains("成功"));
        assertTrue(command(a, "状态灯-查询状态").contains("false"));
    }

    @Test
    public void customCommandShowsTheReplyAndRefusesBadHex() throws Exception {
        // Needs no connected list; the screen is ready once real_layout shows.
        DeviceInstructCustomizeActivity a = open(DeviceInstructCustomizeActivity.class, h -> DeviceInstructCustomizeActivity.Companion.launch(h, ID));
        assertTrue(Stage.await(() -> a.findViewById(R.id.real_layout).getVisibility() == View.VISIBLE, 15000));
        ((EditText) a.findViewById(R.id.instruct_id)).setText("7F00");
        ((EditText) a.findViewById(R.id.instruct_data)).setText("ABC");
        a.findViewById(R.id.send).performClick();
        // The condition never holds, so this only gives the send time before the toast is checked.
        Stage.await(() -> false, 100);
        // "ABC" has three characters, an odd length, so the send is refused.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("十六进制字符串的长度必须是偶数"));
        ((EditText) a.findViewById(R.id.instruct_data)).setText("0AFF");
        a.findViewById(R.id.send).performClick();
        TextView result = a.findViewById(R.id.result);
        // "0AFF" has an even length; the reply shows its bytes split by a space.
        assertTrue(Stage.await(() -> result.getText().toString().contains("0A FF"), 8000));
    }

    @Test
    public void ipConfigIsReadAndWritten() throws Exception {
        DeviceInstructActivity list = connected(); // the network IP setting is reached from the command list's Wi-Fi group
        tap(list, "Wi-Fi");
        tap(list, "网络IP配置-查询-设置");
        // The intent the tap started is replayed through open so tearDown and the later destroy
        // track this screen.
        Intent started = shadowOf(list).getNextStartedActivity();
        BindingIPConfigActivity a = open(BindingIPConfigActivity.class, h -> h.startActivity(started));
        IPEditText ip = a.findViewById(R.id.settings_ip);
        // Taps before the device's configuration is read.
        a.findViewById(R.id.tv_manu_config).performClick();
        // These taps come before the read finishes and must not stop the field from filling.
        a.findViewById(R.id.rl_confirm_settings).performClick();
        // The field fills once the device's configuration is read.
        assertTrue(Stage.await(() -> "127.0.0.1".equals(ip.getIpText()), 15000));
        a.findViewById(R.id.tv_manu_config).performClick();
        ip.setIpText("10.0.0.5");
        a.findViewById(R.id.rl_confirm_settings).performClick();
        assertTrue(Stage.await(() -> ShadowToast.showedToast("配置成功"), 8000));
        // Destroys the first IP screen before open replaces the controller.
        controller.pause().stop().destroy();
        BindingIPConfigActivity b = open(BindingIPConfigActivity.class, h -> BindingIPConfigActivity.Companion.launch(h, ID));
        IPEditText ip2 = b.findViewById(R.id.settings_ip);
        assertTrue(ip2.getIpText(), Stage.await(() -> "10.0.0.5".equals(ip2.getIpText()) && ip2.isShown(), 15000));
    }
}
