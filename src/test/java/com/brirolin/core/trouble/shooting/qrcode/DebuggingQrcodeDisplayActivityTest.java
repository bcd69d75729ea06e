/*
 * Tests the QR screen's consent gate. openAndAnswer builds the QR screen, takes the consent page
 * it started for a result, clicks the given button there and hands that page's result code back.
 * After the user agrees, the shown QR is parsed back into the signed-in token, and a second QR
 * screen starts no consent page; after the user rejects, the QR screen finishes.
 */
package com.brirolin.core.trouble.shooting.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.trouble.shooting.R;
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistantTest;
import com.brirolin.core.trouble.shooting.permission.PermissionRequireActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debugging QR (package, app id and token), shown after the consent page, read back as the debugging-QR sign-in does. */
@RunWith(RobolectricTestRunner.class)
public class DebuggingQrcodeDisplayActivityTest {

    /** Opens the QR screen and answers the consent page it starts with the given button. */
    private static ActivityController<DebuggingQrcodeDisplayActivity> openAndAnswer(int button) {
        ActivityController<DebuggingQrcodeDisplayActivity> c = Robolectric.buildActivity(DebuggingQrcodeDisplayActivity.class).setup();
        // Takes the start-for-result request, whose intent is used both to build the consent page
        // and to return its result.
        ShadowActivity.IntentForResult req = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(PermissionRequireActivity.class.getName(), req.intent.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(PermissionRequireActivity.class, req.intent).setup().get();
        consent.findViewById(button).performClick();
        // Either button finishes the consent page, so the result code read below is final.
        assertTrue(consent.isFinishing());
        // receiveResult finds the pending request by this intent; no data is passed, only the
        // code.
        shadowOf(c.get()).receiveResult(req.intent, shadowOf(consent).getResultCode(), null);
        return c;
    }

    @Test
    public void agreedConsentShowsQrOfPackageAppIdAndToken() throws Exception {
        DebuggingAssistantTest.signedIn();
        // Read before the screen opens, so it can be compared with what the QR decodes to.
        String token = HttpConfigurations.getInstance().userToken;
        DebuggingQrcodeDisplayActivity a = openAndAnswer(R.id.agree).get();
        ImageView iv = a.findViewById(R.id.qr_code_iv);
        // The bitmap may be set after setup returns, so the image is polled for up to 5 s.
        assertTrue(Stage.await(() -> iv.getDrawable() instanceof BitmapDrawable, 5000));

        String text = Stage.qrShownIn(iv);
        AtomicReference<Object> read = new AtomicReference<>();
        // Success stores the parsed data and failure stores the message, so a failed parse shows
        // its reason in the equality check below.
        DebuggingQrcode.INSTANCE.parse(text, r -> read.set(r.getSuccess() ? r.getData() : r.getMessage()));
        assertEquals(token, read.get());

        // agreed once: the next time the QR shows without the consent page
        ActivityController<DebuggingQrcodeDisplayActivity> again = Robolectric.buildActivity(DebuggingQrcodeDisplayActivity.class).setup();
        // Null means the second screen started nothing for a result, so the earlier agreement was
        // kept.
        assertEquals(null, shadowOf(again.get()).getNextStartedActivityForResult());
    }

    @Test
    public void rejectedConsentClosesTheScreen() {
        // After a rejection the QR screen is finishing instead of showing a code.
        assertTrue(openAndAnswer(R.id.reject).get().isFinishing());
    }
}
