/*
 * Drives the help panel on Home: the console view, the log upload with its two-minute limit, and a
 * media capture from start to result dialog. signedIn, run and resultDialog are static so that the
 * other debugging tests reuse them, while home builds Home and opens the panel again for each
 * test.
 */
package com.brirolin.core.trouble.shooting.entry;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.core.trouble.shooting.R;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The debugging assistant panel on Home, and the log and media-capture uploads it starts. */
@RunWith(RobolectricTestRunner.class)
public class DebuggingAssistantTest {

    /** Signs up and logs in through the app's own account API, against the backend stand-in. */
    public static BackendServer signedIn() throws Exception {
        return Stage.signedIn("dbg@x.com");
    }

    /** Like Stage.await, but the main looper's clock moves on too (the exporter waits on delayed posts). */
    static boolean run(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        return Stage.await(condition, timeoutMs, 100);
    }

    /** The message of the result dialog, once it shows. */
    static String resultDialog() throws InterruptedException {
        // A dialog that is latest but no longer showing, such as one an earlier call dismissed,
        // does not end the wait.
        assertTrue(run(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing();
        }, 15000));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        // Dismissed before returning, so the second upload's call on the same screen waits for a
        // new dialog instead of reading this one again.
        d.dismiss();
        return message.getText().toString();
    }

    private Activity home() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(com.brirolin.ai.iot.client.sample.R.id.help).performClick();
        // The condition is never true, so this only spends 50 ms before callers look up the
        // panel's views.
        Stage.await(() -> false, 50);
        return home;
    }

    @Test
    public void panelOnHomeShowsConsoleAndUploadsLogsOnceInTwoMinutes() throws Exception {
        BackendServer backend = signedIn();
        Activity home = home();
        // Visible once the panel is open; the console tap below replaces it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.container).getVisibility());

        home.findViewById(R.id.console_event).performClick();
        Stage.await(() -> false, 100);
        assertEquals(View.GONE, home.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.console_view).getVisibility());
        assertEquals("设备ID：未设置", "" + ((TextView) home.findViewById(R.id.device_id_label)).getText());
        ListView console = home.findViewById(R.id.console_list_view);
        assertTrue(String.valueOf(console.getAdapter().getItem(0)).contains("[调用库初始化]"));

        home.findViewById(com.brirolin.ai.iot.client.sample.R.id.help).performClick();
        home.findViewById(R.id.logging_upload).performClick();
        String msg = resultDialog();
        assertTrue(msg, msg.startsWith("成功！\n\n日志编号：logs/"));
        // The label runs from "logs/" up to the blank line before the next part, so
        // "...logs/7/a\n\n截图..." gives logs/7/a, read from applog/logs/7/a.zip; the app-log token
        // route gives rootPath logs/ plus the user id.
        String label = msg.substring(msg.indexOf("logs/"), msg.indexOf("\n\n截图"));
        assertNotNull(backend.state.getObject("applog/" + label + ".zip"));

        home.findViewById(R.id.logging_upload).performClick();
        // Tapped again at once, well inside two minutes, so the upload is refused with code -1.
        assertEquals("失败！\n\n-1, Too frequently, try again in 2 minutes.", resultDialog());
    }

    @Test
    public void mediaCaptureStopsAndUploadsTheCapture() throws Exception {
        signedIn();
        Activity home = home();
        home.findViewById(R.id.media_capture).performClick();
        // The stop button shows only while a capture runs, and it hides as soon as it is tapped,
        // before the upload's dialog appears.
        assertEquals(View.VISIBLE, home.findViewById(R.id.stop_capture_media).getVisibility());
        home.findViewById(R.id.stop_capture_media).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.stop_capture_media).getVisibility());
        String msg = resultDialog();
        // The label follows the leading newline and the status line; DeviceLogTest reads it as the
        // fourth line.
        assertTrue(msg, msg.startsWith("\n成功\n\nlogs/"));
    }
}
