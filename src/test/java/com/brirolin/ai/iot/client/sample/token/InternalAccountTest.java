/*
 * Exercises the account screens end to end against the BackendServer that Stage.backend() provides
 * for each test: register, login with and without auto login, password reset, password change and
 * third-party token login. Each flow fills text fields, taps the screen's button, then checks
 * toasts or the next started activity. It waits with Stage.await because backend replies arrive
 * asynchronously. register() is the precondition of most tests: it requests a code, reads the code
 * the backend last issued, and submits it with the password. Success is judged by toast text,
 * isFinishing, and which activity the screen asks to start next.
 */
package com.brirolin.ai.iot.client.sample.token;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.ai.iot.client.sample.internal.DispatchActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login (+ auto login), register, reset password, change password, third-party token. */
@RunWith(RobolectricTestRunner.class)
public class InternalAccountTest {

    /**
     * Fresh for each test; its lastCode() exposes the verification code the app just requested.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
    }

    /**
     * Sets the field text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing toast (null) into the text "null", so the comparison never
     * throws.
     */
    private static boolean toastIs(String text) {
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The wait's result is ignored; if the expected toast never comes within 5 s, the assertEquals
     * after it reports the actual one.
     */
    private static void awaitToast(String text) throws InterruptedException {
        Stage.await(() -> toastIs(text), 5000);
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * peek leaves the intent queued, so later checks on the same activity still see it; null means
     * nothing was started.
     */
    private static boolean started(Activity a, Class<?> target) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(target.getName());
    }

    /** Registers through the register screen: send code, then the backend's code and the password. */
    private void register(String account, String pwd) throws InterruptedException {
        // The agreement box is ticked before the first tap, because the register screen refuses a
        // submit without it (see registerRefusesAWrongCodeAndAnExistingAccount).
        Activity a = Robolectric.buildActivity(InternalAccountRegisterActivity.class).setup().get();
        ((android.widget.CheckBox) a.findViewById(R.id.protocol_checkbox)).setChecked(true);
        type(a, R.id.username, account);
        // The first submit, with no code filled, asks the backend to send one; the same button
        // later submits the code and password.
        a.findViewById(R.id.submit).performClick();
        awaitToast("验证码已发送，有效期为 300 s");
        // Uses the code the backend actually issued for this request, not a fixed value.
        type(a, R.id.code, backend.lastCode());
        type(a, R.id.password, pwd);
        a.findViewById(R.id.submit).performClick();
        awaitToast("注册成功，请登录~");
        // A successful registration closes the screen.
        assertTrue(a.isFinishing());
    }

    /** Fills the login screen and taps login; returns the screen. */
    private Activity login(String account, String pwd, boolean auto) {
        Activity a = Robolectric.buildActivity(InternalAccountLoginActivity.class).setup().get();
        type(a, R.id.area_code, "86");
        type(a, R.id.username, account);
        type(a, R.id.password, pwd);
        android.widget.CheckBox protocol = a.findViewById(R.id.protocol_checkbox);
        // performClick toggles the box, so it is clicked only when unticked; clicking a ticked box
        // would untick it.
        if (!protocol.isChecked()) protocol.performClick();
        ((android.widget.CheckBox) a.findViewById(R.id.auto_login)).setChecked(auto);
        // Returns without waiting; callers wait for a toast or for HomeActivity.
        a.findViewById(R.id.login).performClick();
        return a;
    }

    private void assertLoginOpensHome(String account, String pwd) throws InterruptedException {
        Activity a = login(account, pwd, false);
        // Only the outgoing intent is checked; HomeActivity itself is never built.
        assertTrue(Stage.await(() -> started(a, HomeActivity.class), 5000));
    }

    @Test
    public void registerThenLoginOpensHome() throws Exception {
        register("alice@example.com", "secret1");
        assertLoginOpensHome("alice@example.com", "secret1");
        // The successful login saved the account name in preferences under PRE_USER_NAME.
        assertEquals("alice@example.com", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "PRE_USER_NAME", ""));
    }

    @Test
    public void loginRefusesWithoutProtocolEmptyFieldsAndWrongPassword() throws Exception {
        register("13800000001", "pw-one");
        Activity a = Robolectric.buildActivity(InternalAccountLoginActivity.class).setup().get();
        type(a, R.id.username, "13800000001");
        type(a, R.id.password, "pw-one");
        // Without the agreement box ticked, the screen refuses at once, so the toast is read
        // without waiting.
        a.findViewById(R.id.login).performClick();
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());

        ((android.widget.CheckBox) a.findViewById(R.id.protocol_checkbox)).setChecked(true);
        // A password of spaces only is refused as empty.
        type(a, R.id.password, "  ");
        a.findViewById(R.id.login).performClick();
        assertEquals("用户名或者密码为空", ShadowToast.getTextOfLatestToast());

        Activity wrong = login("13800000001", "pw-two", false);
        awaitToast("登录失败: wrong account or password");
        // A failed login starts no activity.
        assertTrue(shadowOf(wrong).peekNextStartedActivity() == null);
    }

    @Test
    public void autoLoginLogsInOnTheNextStart() throws Exception {
        register("bob@example.com", "pw-bob");
        // auto=true ticks the auto-login box, which the next start relies on.
        Activity first = login("bob@example.com", "pw-bob", true);
        assertTrue(Stage.await(() -> started(first, HomeActivity.class), 5000));

        // The next start: the launcher opens the login screen, which logs in by itself.
        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // This wait's result is checked again on the next line, so a timeout still fails the test.
        Stage.await(() -> started(dispatch, InternalAccountLoginActivity.class), 2000);
        assertTrue(started(dispatch, InternalAccountLoginActivity.class));
        // A fresh login screen, with no fields filled, goes on to HomeActivity by itself from the
        // saved auto-login state.
        Activity again = Robolectric.buildActivity(InternalAccountLoginActivity.class).setup().get();
        assertTrue(Stage.await(() -> started(again, HomeActivity.class), 5000));
    }

    @Test
    public void registerRefusesAWrongCodeAndAnExistingAccount() throws Exception {
        Activity a = Robolectric.buildActivity(InternalAccountRegisterActivity.class).setup().get();
        a.findViewById(R.id.submit).performClick();
        assertEquals("请输入手机或者邮箱", ShadowToast.getTextOfLatestToast());
        type(a, R.id.username, "carol@example.com");
        a.findViewById(R.id.submit).performClick();
        awaitToast("验证码已发送，有效期为 300 s");
        type(a, R.id.password, "pw");
        // Picks a code that surely differs from the issued one: 000000, or 111111 if the backend
        // happened to issue 000000.
        type(a, R.id.code, "000000".equals(backend.lastCode()) ? "111111" : "000000");
        a.findViewById(R.id.submit).performClick();
        // The agreement check comes before anything is sent, so this toast is read without
        // waiting.
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) a.findViewById(R.id.protocol_checkbox)).setChecked(true);
        a.findViewById(R.id.submit).performClick();
        // With the box ticked, the wrong code reaches the backend, and the backend's message
        // follows the prefix.
        awaitToast("注册失败： wrong verification code");

        // Registering the same account again fails already at the code request.
        register("dave@example.com", "pw");
        Activity b = Robolectric.buildActivity(InternalAccountRegisterActivity.class).setup().get();
        type(b, R.id.username, "dave@example.com");
        b.findViewById(R.id.submit).performClick();
        awaitToast("验证码发送失败： account already exists");
    }

    @Test
    public void resetPasswordThroughTheRobotCheckLogsInWithTheNewOne() throws Exception {
        register("erin@example.com", "old-pw");
        Activity a = Robolectric.buildActivity(InternalAccountForgotActivity.class).setup().get();
        type(a, R.id.username, "erin@example.com");
        a.findViewById(R.id.submit).performClick();
        awaitToast("验证码已发送，有效期为 300 s");
        // Kept to show that the second request produced a different code.
        String first = backend.lastCode();

        // A second screen asks again while that code is pending: the backend wants the robot check.
        Activity b = Robolectric.buildActivity(InternalAccountForgotActivity.class).setup().get();
        type(b, R.id.username, "erin@example.com");
        // Cleared so that awaitToast cannot match the identical toast left by the first screen.
        ShadowToast.reset();
        b.findViewById(R.id.submit).performClick();
        awaitToast("验证码已发送，有效期为 300 s");
        // A different code shows the backend issued a new one after the robot check.
        assertNotEquals(first, backend.lastCode());

        type(b, R.id.code, backend.lastCode());
        type(b, R.id.password, "new-pw");
        b.findViewById(R.id.submit).performClick();
        awaitToast("重置成功，请登录~");
        assertTrue(b.isFinishing());
        // After the reset, the old password no longer logs in.
        login("erin@example.com", "old-pw", false);
        awaitToast("登录失败: wrong account or password");
        assertLoginOpensHome("erin@example.com", "new-pw");
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        register("frank@example.com", "pw-1");
        assertLoginOpensHome("frank@example.com", "pw-1");

        // Relies on the session left by the login just above.
        Activity a = Robolectric.buildActivity(InternalAccountModifyActivity.class).setup().get();
        type(a, R.id.old_pwd, "pw-1");
        a.findViewById(R.id.submit).performClick();
        // With only the old password filled, the screen refuses locally.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.old_pwd, "not-it");
        type(a, R.id.new_pwd, "pw-2");
        a.findViewById(R.id.submit).performClick();
        // The backend rejects the wrong old password, and its message follows the prefix.
        awaitToast("失败： wrong password");
        type(a, R.id.old_pwd, "pw-1");
        a.findViewById(R.id.submit).performClick();
        awaitToast("密码修改成功！");
        assertTrue(a.isFinishing());
        assertLoginOpensHome("frank@example.com", "pw-2");
    }

    @Test
    public void thirdPartyLoginRejectsATokenTheBackendNeverIssued() throws Exception {
        // This backend never issued a token, so the check run at setup fails with a 401.
        Activity a = Robolectric.buildActivity(ThirdPartyAccountLoginActivity.class).setup().get();
        // Waits on the prefix only; the assertion below also checks the code on the line after the
        // newline.
        Stage.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("用户令牌校验失败"), 5000);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("用户令牌校验失败！\ncode = 401"));
        // The 401 also ends the session: every screen closes and the launcher opens.
        assertTrue(a.isFinishing());
        // The launcher activity is the next one started once the session ends.
        assertTrue(started(a, DispatchActivity.class));
    }
}
