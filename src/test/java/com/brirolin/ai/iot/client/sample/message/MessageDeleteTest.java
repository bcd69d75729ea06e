/*
 * Exercises MessageListActivity against a signed-in backend holding events for device DEV. The
 * tests filter the list by a day picked in the calendar, delete one event with a long press, and
 * delete the events in a picked start-to-end range. Helpers open the screen and wait for a row
 * count, press a dialog button and then advance the main looper one second, drive the date and
 * time pickers, and lay out views so RecyclerView and CalendarView create their children. Row
 * counts include one extra row beyond the listed events: 3 events give 4 rows and 1 gives 2. The
 * backend's events array is read directly to check what was really deleted.
 */
package com.brirolin.ai.iot.client.sample.message;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.DEV;
import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.open;
import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filter the event list by a picked day, delete one event, delete all in a picked range. */
@RunWith(RobolectricTestRunner.class)
public class MessageDeleteTest {
    BackendServer backend;
    /**
     * The screen under test, set by opened() and read by the helpers.
     */
    MessageListActivity a;

    @Before
    public void setUp() throws Exception {
        // SimpleDateFormat and Calendar below use the default zone, so day numbers and picked
        // times agree with today().
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));  // the phone and the device share a zone here
        // Signs in and returns the backend that holds DEV.
        backend = MessageListActivityTest.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private int events() {
        // Counts DEV's events held by the backend, independent of what the list has paged in.
        return backend.state.device(DEV).getAsJsonArray("events").size();
    }

    private RecyclerView list() {
        // measure gets raw ints, which read as UNSPECIFIED specs. The 4000-pixel layout leaves
        // room for every row, so findViewHolderForAdapterPosition can reach row 9.
        RecyclerView list = a.findViewById(R.id.msg_list);
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private MessageListActivity opened(int rows) throws Exception {
        a = open(MessageListActivity.class, "PARAM_DEVICE_ID", DEV);
        // Waits for the first page to load; rows includes the extra row.
        assertTrue(Stage.await(() -> a.listAdapter.getItemCount() == rows, 5000));
        return a;
    }

    /** Presses a dialog button; the list's dialogs open their second step one second later. */
    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The main looper's clock is moved one second ahead so the delayed second dialog has
        // opened before the next press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Picks a date then a time in the screen's pickers, as a user would. */
    private void pick(int field, Calendar c) {
        a.findViewById(field).performClick();
        // The field tap opens a date picker; the cast fails if anything else opened.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, after which the time picker is showing.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, Class<?> type) {
        // Depth-first search for a laid-out view of the given type whose left edge equals its
        // parent's scroll offset, which is the page scrolled into view rather than a page beside
        // it.
        if (type.isInstance(v) && v.getWidth() > 0 && v.getLeft() == ((View) v.getParent()).getScrollX()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        }
        // No match anywhere in the subtree.
        return null;
    }

    @Test
    public void pickingADayInTheCalendarListsThatDaysEvents() throws Exception {
        // Current time in seconds, the unit that today() and the event times use.
        long now = System.currentTimeMillis() / 1000;
        // Today's day of the month in UTC.
        int day = Integer.parseInt(new SimpleDateFormat("d").format(new Date(now * 1000)));
        // A different day in the same month: the day before, or the 2nd when today is the 1st. On
        // the 15th, other is 14 and the sound events fall 86400 s earlier; on the 1st they fall
        // one day later.
        int other = day == 1 ? 2 : day - 1;  // a day of the month the calendar shows
        for (int k = 0; k < 3; k++) backend.state.addEvent(DEV, "motion", today(k), null);
        for (int k = 0; k < 2; k++) backend.state.addEvent(DEV, "sound", today(k) + (other - day) * 86400L, null);
        // Only today's three motion events are listed at first, giving 4 rows; the two sound
        // events on the other day are left out.
        opened(4);
        a.findViewById(R.id.date).performClick();
        CalendarView calendar = a.findViewById(R.id.calendar_view);
        assertEquals(View.VISIBLE, a.findViewById(R.id.calendar_container).getVisibility());
        calendar.setDate(now * 1000, false, true);  // Robolectric's pager opens on the first month
        // EXACTLY specs give the calendar a fixed 1000 by 1400 size so its month grid gets a
        // nonzero width, which find() requires.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1000, 1400);
        // The month grid takes a tap on a day through its accessibility provider, as TalkBack does.
        View month = find(calendar, classOf("android.widget.SimpleMonthView"));
        // The virtual view id passed is the day number other.
        assertTrue(month.getAccessibilityNodeProvider().performAction(other, AccessibilityNodeInfo.ACTION_CLICK, null));
        // The list now holds the other day's two sound events plus the extra row.
        assertTrue(Stage.await(() -> a.listAdapter.getItemCount() == 3, 5000));
        // Picking a day closes the calendar.
        assertEquals(View.GONE, a.findViewById(R.id.calendar_container).getVisibility());
        // The date label shows the picked day as yyyy-MM-dd, with the day padded to two digits.
        assertEquals(new SimpleDateFormat("yyyy-MM-").format(new Date(now * 1000)) + String.format("%02d", other),
                ((TextView) a.findViewById(R.id.date).findViewById(com.brirolin.base.ui.design.featured.R.id.text)).getText().toString());
    }

    /**
     * Loads a framework class by name; a missing class becomes a test failure.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void longPressDeletesOneEventAndLoadingMoreDoesNotBringItBack() throws Exception {
        for (int k = 0; k < 12; k++) backend.state.addEvent(DEV, "motion", today(k), null);
        // Of 12 events, 10 are listed plus the extra row, giving 11 rows.
        opened(11);
        String first = a.listAdapter.getMessages().get(0).getId();
        // A long press on the first row opens the delete dialogs.
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        press(com.brirolin.base.ui.design.featured.R.id.positive);
        press(com.brirolin.base.ui.design.featured.R.id.positive);  // global delete
        // One row fewer after the delete.
        assertTrue(Stage.await(() -> a.listAdapter.getItemCount() == 10, 5000));
        // The backend also lost the event, 12 becoming 11.
        assertEquals(11, events());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        list().findViewHolderForAdapterPosition(9).itemView.performClick();  // load more
        // The 11 remaining events plus the extra row; the deleted id must not come back from the
        // server.
        assertTrue(Stage.await(() -> a.listAdapter.getItemCount() == 12, 5000));
        for (com.brirolin.core.cloud.message.Message m : a.listAdapter.getMessages()) assertFalse(first.equals(m.getId()));
    }

    @Test
    public void deletingAPickedRangeEmptiesTheBackendAndTheList() throws Exception {
        for (int k = 0; k < 3; k++) backend.state.addEvent(DEV, "motion", today(k), null);
        opened(4);
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // One hour before and one hour after the newest event, so the range covers it.
        from.setTimeInMillis(today(0) * 1000 - 3600_000);
        to.setTimeInMillis(today(0) * 1000 + 3600_000);
        pick(R.id.start_time, from);
        pick(R.id.end_time, to);
        a.findViewById(R.id.deleteBtn).performClick();
        press(com.brirolin.base.ui.design.featured.R.id.positive);
        // The negative button in the second dialog still deletes, as the two-hour range does here.
        press(com.brirolin.base.ui.design.featured.R.id.negative);  // this account only: still deletes
        // All three events fall inside the range and are removed from the backend.
        assertTrue(Stage.await(() -> events() == 0, 5000));
        // Once loading ends with nothing left, the empty view shows and the list hides.
        assertTrue(Stage.await(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
        assertEquals(View.GONE, a.findViewById(R.id.msg_list).getVisibility());
    }

    @Test
    public void rangeDeleteRefusesMissingOrReversedTimes() throws Exception {
        backend.state.addEvent(DEV, "motion", today(0), null);
        opened(2);
        // Delete with no times picked is refused with a toast.
        a.findViewById(R.id.deleteBtn).performClick();
        assertEquals("请先选择开始时间和结束时间", ShadowToast.getTextOfLatestToast());
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // The start is one hour after the end.
        from.setTimeInMillis(today(0) * 1000 + 3600_000);
        to.setTimeInMillis(today(0) * 1000);
        pick(R.id.start_time, from);
        pick(R.id.end_time, to);
        // Kept so the check below can prove that no confirmation dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.deleteBtn).performClick();
        assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());
        // The single event is still in the backend.
        assertEquals(1, events());
    }
}
