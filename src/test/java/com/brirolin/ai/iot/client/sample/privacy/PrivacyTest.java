/*
 * Checks that the privacy page and the user protocol dialog open their documents by starting
 * WebActivity with a URL extra, and that agreeing in the dialog runs the callback and stores the
 * agreement preference. Both tests use nextUrl, which consumes the next started intent, so each
 * call must follow the click that started it.
 */
package com.brirolin.ai.iot.client.sample.privacy;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.UserProtocolHelper;
import com.brirolin.ai.iot.client.sample.token.InternalAccountLoginActivity;
import com.brirolin.ai.iot.client.sample.web.WebActivity;
import com.brirolin.base.toolkit.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy page and the web page it opens, and the user protocol dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /**
     * Expected URLs, compared as whole strings with the extras the screens put in their intents.
     */
    private static final String PRIVACY = "https://sdk.example/resources/docs/lab/privacy-policy.html";
    private static final String AGREEMENT = "https://api.example/app/protocol/cGtnbmFtZT1USVZTX2RlbW8wMSZsYW5ndWFnZT16aC1jbg==";

    /**
     * Pops the next started intent, fails unless it targets WebActivity, and returns the URL
     * extra.
     */
    private static String nextUrl(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(WebActivity.KEY_WEBURL);
    }

    @Test
    public void privacyPageOpensBothDocumentsInTheWebPage() {
        Activity a = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        a.findViewById(R.id.user).performClick();
        String agreement = nextUrl(a);
        assertEquals(AGREEMENT, agreement);
        a.findViewById(R.id.pivacy).performClick();
        assertEquals(PRIVACY, nextUrl(a));

        // The started intent was already consumed by nextUrl, so a new one is built with the same
        // URL to open the web page.
        Intent open = new Intent(a, WebActivity.class).putExtra(WebActivity.KEY_WEBURL, agreement);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // The last loaded URL shows WebActivity passed its extra to the web view.
        assertEquals(agreement, shadowOf(web.mWebview).getLastLoadedUrl());
    }

    @Test
    public void protocolDialogLinksTheDocumentsAndAgreeingIsKept() {
        Activity a = Robolectric.buildActivity(InternalAccountLoginActivity.class).setup().get();
        AtomicBoolean agreed = new AtomicBoolean();
        // The callback only sets a flag, so the later check shows the positive button invoked it.
        new UserProtocolHelper().showProtocol(a, () -> agreed.set(true));

        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d.findViewById(R.id.txt_msg);
        assertTrue(msg.getText().toString().startsWith("欢迎使用！请阅读并同意《用户协议》和《隐私政策》"));
        // The spans come back in text order, so the first is the user agreement link and the
        // second the privacy link.
        ClickableSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(msg);
        assertEquals(PRIVACY, nextUrl(a));

        // The positive button must both run the callback and keep the agreement in preferences.
        d.findViewById(R.id.btn_pos).performClick();
        assertTrue(agreed.get());
        assertTrue(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), UserProtocolHelper.PRE_PROTOCOL));
    }
}
