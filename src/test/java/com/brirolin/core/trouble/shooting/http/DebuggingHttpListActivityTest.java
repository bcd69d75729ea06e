/*
 * Makes a few logged requests, then opens the request list. Sign-in requests must be absent, a
 * keyword typed into the search box must narrow the rows once the looper has run, and tapping the
 * first remaining row must open a detail screen with that request's method, status and body.
 */
package com.brirolin.core.trouble.shooting.http;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.core.device.manage.DeviceInfoQuery;
import com.brirolin.core.trouble.shooting.R;
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistantTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The requests the app made, filtered by keyword, one shown in full. */
@RunWith(RobolectricTestRunner.class)
public class DebuggingHttpListActivityTest {

    @Test
    public void filtersRequestsByUrlAndShowsOneInFull() throws Exception {
        DebuggingAssistantTest.signedIn();
        AtomicReference<Object> devices = new AtomicReference<>();
        // One more authenticated request after sign-in; waiting for its callback makes sure it has
        // ended before the list is built.
        DeviceInfoQuery.requireBasic(0, 10, "", devices::set);
        assertTrue(Stage.await(() -> devices.get() != null, 5000));
        DebuggingHttpListActivity list = Robolectric.buildActivity(DebuggingHttpListActivity.class).setup().get();
        // Counted before filtering, so the size check below shows that the keyword removed rows.
        int all = list.getEntry().size();
        // sign-up and log-in carry the password: they are never kept
        for (String row : list.getEntry()) assertFalse(row, row.contains("v2/user/login") || row.contains("v2/user/signup"));

        ((EditText) list.findViewById(R.id.search_edit)).setText("v2/msg/send-code");
        // The filter shows only after the main looper runs 600 ms of posted work; reading the list
        // at once could still see every row.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Sign-up made at least one send-code call, and fewer rows than before shows that the
        // other rows were dropped.
        assertTrue(list.getEntry().size() >= 1 && list.getEntry().size() < all);
        for (String row : list.getEntry()) assertTrue(row, row.contains("v2/msg/send-code"));
        // A row starts with the method, padding and the status code, then a line break.
        assertTrue(list.getEntry().get(0).contains("POST   状态码 200\n"));
        ListView rows = list.findViewById(R.id.console_list_view);
        // A real row view from the adapter is passed, so the list's click listener gets the view
        // for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // Robolectric records the started intent but does not start the screen, so the screen is
        // built from that intent.
        DebuggingHttpDetailActivity detail = Robolectric.buildActivity(DebuggingHttpDetailActivity.class, next).setup().get();
        String title = ((TextView) detail.findViewById(R.id.title_text_view)).getText().toString();
        String text = ((TextView) detail.findViewById(R.id.text_view)).getText().toString();
        assertTrue(title, title.contains("/v2/msg/send-code\n\nPOST"));
        // The body carries the REGISTER scene and the account name, which ties this row to
        // sign-up's code request.
        assertTrue(text, text.contains("响应码: 200") && text.contains("REGISTER") && text.contains("dbg@x.com"));
    }
}
