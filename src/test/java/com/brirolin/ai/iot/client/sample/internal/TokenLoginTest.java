/*
 * Drives three token sign-in paths against a backend server from Stage. The first pastes a token
 * from the clipboard into the dispatch screen's dialog, the second feeds a token to the token QR
 * scanner's listener, and the third feeds an encrypted JSON debugging code to the debugging
 * scanner. Success is judged by the next queued start being HomeActivity with debugging_mode set,
 * and failure by the latest toast text. The helpers read Robolectric's global shadows, so each
 * check sees only the most recent dialog, toast or started intent.
 */
package com.brirolin.ai.iot.client.sample.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.trouble.shooting.qrcode.Encryption;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with a token from the clipboard and from a scanned QR, and with a scanned debugging QR. */
@RunWith(RobolectricTestRunner.class)
public class TokenLoginTest {

    /**
     * Obtained afresh before each test; its state issues the tokens that the backend accepts.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean homeInDebuggingMode() {
        // peek leaves the intent in the queue, so Stage.await can poll this repeatedly and still
        // find it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Returns true only when the queued start is HomeActivity and the debugging_mode extra is
        // true; a missing extra counts as false.
        return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())
                && next.getBooleanExtra("debugging_mode", false);
    }

    private static boolean toastStarts(String prefix) {
        // String.valueOf turns a missing toast into "null", so the check returns false instead of
        // throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix);
    }

    /**
     * Puts the text on the clipboard, opens a new DispatchActivity, taps the clipboard entry and
     * confirms the dialog that opens. The sign-in finishes asynchronously, so callers wait for its
     * result.
     */
    private static void clipboardToken(String text) throws InterruptedException {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
        Activity a = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        a.findViewById(R.id.clipboard_token).performClick();
        // The latest dialog is the one the clipboard tap just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
    }

    @Test
    public void clipboardTokenOpensHomeAndABadOneIsRefused() throws Exception {
        // signIn issues a token the backend will accept, so this path should succeed.
        String token = backend.state.signIn("gina@example.com", "pw");
        clipboardToken(token);
        assertTrue(Stage.await(TokenLoginTest::homeInDebuggingMode, 5000));
        // The accepted token is stored under pre_access_token.
        assertEquals(token, PreferenceUtil.getString(app(), "pre_access_token", ""));

        // A token the backend never issued must be refused with 401, and the stored token is
        // cleared back to the empty default.
        clipboardToken("tk-not-issued");
        // The wait's result is ignored; the exact assertion on the next line reports the failure
        // if the toast never comes.
        Stage.await(() -> toastStarts("校验失败"), 5000);
        assertEquals("校验失败, code = 401 , msg = Unauthorized", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferenceUtil.getString(app(), "pre_access_token", ""));
    }

    @Test
    public void emptyClipboardIsRefused() {
        // An empty clipboard is refused at once with a toast, before any request is made.
        clipboardTokenSafe("");
        assertEquals("No token in clipboard", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Lets a test that declares no checked exception call clipboardToken; an interrupt becomes a
     * test failure.
     */
    private static void clipboardTokenSafe(String text) {
        try {
            clipboardToken(text);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void scannedTokenQrOpensHome() throws Exception {
        String token = backend.state.signIn("hank@example.com", "pw");
        Activity a = Robolectric.buildActivity(TokenQrcodeScanActivity.class).setup().get();
        QrCodeRecognitionView scanner = a.findViewById(R.id.qr_code_scan);
        // Calls the scanner's listener directly with the token text, as if a camera frame had
        // decoded it.
        scanner.getOnQrCodeScanListener().accept(token);
        assertTrue(Stage.await(TokenLoginTest::homeInDebuggingMode, 5000));
        // The scan screen finishes itself once it has handed off to home.
        assertTrue(a.isFinishing());
    }

    @Test
    public void debuggingQrOpensHomeAndAForeignCodeIsRefused() throws Exception {
        String token = backend.state.signIn("ivy@example.com", "pw");
        // A debugging code is JSON carrying this app's package name, an app id and the token,
        // encrypted with Encryption.INSTANCE.
        String code = Encryption.INSTANCE.encrypt("{\"package_name\":\"com.brirolin.ai.iot.client.sample\",\"app_id\":\"APP-9\",\"access_token\":\"" + token + "\"}");
        Activity a = Robolectric.buildActivity(DebuggingQrcodeScanActivity.class).setup().get();
        QrCodeRecognitionView scanner = a.findViewById(R.id.qr_code_scan);
        scanner.getOnQrCodeScanListener().accept(code);
        assertTrue(Stage.await(TokenLoginTest::homeInDebuggingMode, 5000));
        // A successful debugging scan also sets the app id in the shared HTTP configuration.
        assertEquals("APP-9", com.brirolin.core.backend.service.http.HttpConfigurations.getInstance().getAppId());

        Activity b = Robolectric.buildActivity(DebuggingQrcodeScanActivity.class).setup().get();
        ((QrCodeRecognitionView) b.findViewById(R.id.qr_code_scan)).getOnQrCodeScanListener().accept("not a debugging code");
        // Plain text is not an encrypted code, so the scan ends in a parse-error toast.
        Stage.await(() -> toastStarts("Error: Failed to parse"), 3000);
        assertTrue(toastStarts("Error: Failed to parse"));
    }
}
