/*
 * Checks how a session ends. The logout button asks for confirmation, logs the token out on the
 * backend, finishes Home and clears the stored user and token, while a long press opens the
 * account-modify screen. A token the backend rejects makes the app finish its open screens and
 * start DispatchActivity again. started reads the application's queue of started intents, which is
 * how the tests see that the launcher was started.
 */
package com.brirolin.ai.iot.client.sample.home;

import android.app.Activity;
import android.content.Intent;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.internal.DispatchActivity;
import com.brirolin.ai.iot.client.sample.token.InternalAccountModifyActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.HttpConfigurations;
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

/** Logout from Home, and the forced re-login when the backend rejects the token; the entry to changing the password. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
    }

    /** Whether target was started; drops the other starts queued before it. */
    private static boolean started(Class<?> target) {
        // getNextStartedActivity removes each intent it returns, so a call consumes the queue up
        // to and including the match, and a later call sees only the starts made after it.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) return true;
        }
        return false;
    }

    @Test
    public void logoutEndsTheSessionOnlineAndClearsTheStoredAccount() throws Exception {
        Accounts.signIn(backend, "judy@example.com");
        String token = HttpConfigurations.getInstance().getUserToken();
        // Stores a user name as a login screen would, so the test can see logout clear it.
        PreferenceUtil.setStringCommit(RuntimeEnvironment.getApplication(), "PRE_USER_NAME", "judy@example.com");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.logout).performLongClick();
        assertTrue(started(InternalAccountModifyActivity.class));

        home.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
        assertTrue(Stage.await(home::isFinishing, 5000));
        assertEquals("用户令牌已成功在线注销", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferenceUtil.getString(home, "PRE_USER_NAME", ""));
        assertEquals("", HttpConfigurations.getInstance().getUserToken());

        // The token is gone on the server too: using it again is refused and sends the app back to the launcher.
        HttpConfigurations.getInstance().setUserToken(token);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Stage.await(() -> started(DispatchActivity.class), 5000));
    }

    @Test
    public void aRejectedTokenClosesEveryScreenAndOpensTheLauncher() throws Exception {
        Accounts.signIn(backend, "kim@example.com");
        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // An unknown token; the dispatch screen opened before it must finish too once Home's
        // request is rejected.
        HttpConfigurations.getInstance().setUserToken("tk-expired");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(Stage.await(() -> started(DispatchActivity.class), 5000));
        assertTrue(home.isFinishing());
        assertTrue(dispatch.isFinishing());
        assertTrue(ShadowToast.showedToast("用户令牌过期或者被挤下线！\n你需要重新登录"));
    }
}
