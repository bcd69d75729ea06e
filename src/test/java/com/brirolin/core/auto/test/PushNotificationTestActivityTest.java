/*
 * Checks that the push-notification test screen, opened for an account with one bound device,
 * offers that device in a list dialog. Once the device is picked, the screen runs its checks and
 * fills the status and detail views. DebuggingAssistantTest.signedIn() supplies the signed-in
 * backend. The device is added and bound before the screen is built, so the first dialog lists it
 * at row 0.
 */
package com.brirolin.core.auto.test;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistantTest;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The four push checks run for a picked device and show their results (no message today fails one). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTestActivityTest {

    @Test
    public void runsTheFourChecksForAPickedDevice() throws Exception {
        BackendServer backend = DebuggingAssistantTest.signedIn();
        backend.state.addDevice("cam1", "p2p1", "admin");
        backend.state.bindTo("dbg@x.com", "cam1");
        PushNotificationTestActivity a = Robolectric.buildActivity(PushNotificationTestActivity.class).setup().get();
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        ListView devices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        TextView status = a.findViewById(R.id.status_text);
        // The wait ends once the status no longer starts with the in-progress prefix; a timeout is
        // caught by the assertion below.
        Stage.await(() -> !status.getText().toString().startsWith("正在"), 15000, 200);
        assertEquals("推送通知存在问题", status.getText().toString());
        // Only the first line of the second check's details is compared.
        assertEquals("今天: 无消息", ((TextView) a.findViewById(R.id.test2_details)).getText().toString().split("\n")[0]);
        assertTrue(((TextView) a.findViewById(R.id.test1_details)).getText().toString().startsWith("总开关: 开启"));
    }
}
