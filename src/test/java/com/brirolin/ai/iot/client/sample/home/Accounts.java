/*
 * Test helpers that act as a user would, but without screens. signIn registers and logs an account
 * in through the app's own account classes, waits on each asynchronous callback, and leaves the
 * token configured in Authentication. The view helpers walk view trees to tap a popup-menu row or
 * to collect the visible texts of an activity or of the latest dialog. Every wait goes through
 * Stage.await with a 5 s limit.
 */
package com.brirolin.ai.iot.client.sample.home;

import android.view.View;
import android.widget.ListView;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.core.access.token.Authentication;
import com.brirolin.core.builtin.account.Login;
import com.brirolin.core.builtin.account.Register;
import com.brirolin.core.builtin.account.VerificationCode;
import com.brirolin.stubs.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/** Signs accounts up and in through the app's own account calls, as the login screens do; taps popup-menu rows. */
public final class Accounts {

    private Accounts() {
    }

    /** Registers name (code from the stand-in) and logs it in; the token is configured as the login screen does. */
    public static void signIn(BackendServer backend, String name) throws Exception {
        AtomicReference<Object> r = new AtomicReference<>();
        // login returns "" when the account is unknown, so a name is registered only once; a later
        // signIn with the same name skips straight to logging in.
        if (login(name).isEmpty()) {
            new VerificationCode().require(name, "REGISTER", "86", "", "", resp -> r.set(resp));
            assertTrue(Stage.await(() -> r.get() != null, 5000));
            // Cleared so that the next wait ends on Register's callback, not on the verification
            // response still held.
            r.set(null);
            // backend.lastCode() is the code the test backend issued for the request just above.
            new Register().create(name, backend.lastCode(), "pwd123", "86", "CN", ret -> r.set(ret));
            assertTrue(Stage.await(() -> r.get() != null, 5000));
        }
        String token = login(name);
        r.set(null);
        Authentication.configure(token, resp -> r.set(resp.getSuccess()));
        assertTrue(Stage.await(() -> r.get() != null, 5000));
        // Reaching the callback is not enough: configure must also report success.
        assertTrue((Boolean) r.get());
    }

    private static String login(String name) throws Exception {
        AtomicReference<String> r = new AtomicReference<>();
        // A response without data gives "" instead of null, so the wait also ends on failure and
        // the caller can tell a missing account from a pending one.
        new Login().login(name, "pwd123", "86", resp -> r.set(resp.getData() == null ? "" : resp.getData().getAccessToken()));
        assertTrue(Stage.await(() -> r.get() != null, 5000));
        return r.get();
    }

    /** Taps the row titled text in the popup menu that is showing. */
    public static void tapPopup(String text) throws Exception {
        // WindowManagerGlobal is a hidden class reached by reflection. Its mViews list holds the
        // root view of each window, including popup windows that no activity's view tree contains.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") List<View> roots = (List<View>) f.get(global);
        // Searches from the last root backwards, so the most recently added window, the showing
        // popup, is searched first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = find(roots.get(i));
            if (list == null) continue;
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(p)))) {
                    list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
                    // The never-true condition just pauses for 50 ms, giving the work that follows
                    // the click time to run.
                    Stage.await(() -> false, 50);
                    return;
                }
            }
        }
        throw new AssertionError("no popup row " + text);
    }

    /** The texts shown on the activity (lists laid out first), joined by '|'. */
    public static String shown(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        // The 20000-pixel height lets long lists lay out most of their rows, so texts below the
        // first screenful are collected too.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    /** The texts shown on the latest dialog, joined by '|'. */
    public static String shownDialog() {
        StringBuilder sb = new StringBuilder();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // isShown also checks the ancestors, so nothing under a hidden parent is collected.
        if (!v.isShown()) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            sb.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = find(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
