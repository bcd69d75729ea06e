/*
 * Drives the message list, detail and settings screens against the backend, whose state the tests
 * seed and read directly. Before each test, signedIn() returns a backend with a logged-in account
 * and camera DEV bound to it. A test then builds a resumed activity with open() and polls with
 * Stage.await until the screen or the backend reaches the expected value. Event times come from
 * today(k), a fixed offset past the current UTC midnight.
 */
package com.brirolin.ai.iot.client.sample.message;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Event messages of a bound device, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    static final String DEV = "cam1";
    BackendServer backend;

    /** Signs up and logs in through the app's account API, and binds a camera to the account. */
    public static BackendServer signedIn() throws Exception {
        BackendServer b = Stage.signedIn("u1@x.com");
        b.state.addDevice(DEV, "p2p1", "admin");
        b.state.bindTo("u1@x.com", DEV);
        return b;
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one begins with DEV already bound to the signed-in
        // account.
        backend = signedIn();
    }

    /**
     * Extras are taken as key, value pairs: open(C.class, "PARAM_DEVICE_ID", "cam1") puts one
     * string extra, and an odd count reads past the end of the array and throws. setup() takes the
     * activity through its lifecycle to resumed and visible before it is returned.
     */
    static <T extends android.app.Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Seconds at 01:00 UTC today (the device's zone is UTC), plus k. */
    static long today(int k) {
        long now = System.currentTimeMillis() / 1000;
        // now % 86400 is the seconds elapsed since UTC midnight, so subtracting it gives midnight;
        // for now = 100000, midnight is 86400 and today(5) = 86400 + 3600 + 5 = 90005.
        return now - now % 86400 + 3600 + k;
    }

    @Test
    public void listsTodaysEventsPageByPage() throws Exception {
        for (int k = 0; k < 12; k++) backend.state.addEvent(DEV, "motion", today(k), new byte[]{1, 2, 3});
        MessageListActivity a = open(MessageListActivity.class, "PARAM_DEVICE_ID", DEV);
        RecyclerView list = a.findViewById(R.id.msg_list);
        // Twelve events give 11 items at first; clicking position 10, the last one, must raise the
        // count to 13, so the rest arrive on that click.
        assertTrue(Stage.await(() -> a.listAdapter.getItemCount() == 11, 5000));
        // The list is laid out by hand so its items get view holders;
        // findViewHolderForAdapterPosition returns null for a list that was never laid out.
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertTrue(Stage.await(() -> a.listAdapter.getItemCount() == 13, 5000));
    }

    @Test
    public void detailShowsTheEvent() throws Exception {
        // addEvent returns the event's id, which the detail screen receives as PARAM_MESSAGE_ID.
        String id = backend.state.addEvent(DEV, "body", today(0), new byte[]{1, 2, 3});
        MessageDetailActivity a = open(MessageDetailActivity.class, "PARAM_DEVICE_ID", DEV, "PARAM_MESSAGE_ID", id);
        TextView device = a.findViewById(R.id.msg_device_id);
        // The device id text appears once the detail has loaded, so the category can be read
        // directly after it.
        assertTrue(Stage.await(() -> DEV.contentEquals(device.getText()), 5000));
        assertEquals("body", ((TextView) a.findViewById(R.id.msg_category_name)).getText().toString());
    }

    @Test
    public void detailDownloadsTheEventsRecording() throws Exception {
        long t = today(0);
        // The recording runs from 10 s before to 10 s after the event time t, so the event falls
        // inside it.
        backend.state.addCloudVideo(DEV, t - 10, t + 10, CameraDevice.cloudObject("12345678", 1));  // des_key of the stand-in device
        String id = backend.state.addEvent(DEV, "motion", t, new byte[]{1, 2, 3});
        MessageDetailActivity a = open(MessageDetailActivity.class, "PARAM_DEVICE_ID", DEV, "PARAM_MESSAGE_ID", id);
        assertTrue(Stage.await(() -> DEV.contentEquals(((TextView) a.findViewById(R.id.msg_device_id)).getText()), 5000));
        a.findViewById(R.id.btn_download).performClick();
        // the recorder is finished a second after the last object (a delayed post): let the clock run
        assertTrue(Stage.await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()), 20000, 50));
    }

    @Test
    public void switchesAreReadAndWrittenBack() throws Exception {
        MessageSettingActivity a = open(MessageSettingActivity.class, "PARAM_DEVICE_ID", DEV);
        RecyclerView list = a.findViewById(R.id.msg_list);
        assertTrue(Stage.await(() -> list.getAdapter().getItemCount() == 4, 5000));
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The write-back is asynchronous, so the test waits for the switcher object before reading
        // its first item, which the click must have left tagged motion with status false.
        assertTrue(Stage.await(() -> backend.state.device(DEV).has("switcher"), 5000));
        JsonObject motion = backend.state.device(DEV).getAsJsonObject("switcher").getAsJsonArray("item").get(0).getAsJsonObject();
        assertEquals("motion", motion.get("tag").getAsString());
        assertFalse(motion.get("status").getAsBoolean());
    }
}
