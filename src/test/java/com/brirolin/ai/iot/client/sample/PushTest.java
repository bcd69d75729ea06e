/*
 * Runs the push flow end to end under Robolectric. After sign-in, push setup must pick the Ali
 * channel. HomeActivity's setup must bind the push id under "aliyun". A delivered push must post a
 * notification whose tap starts HomeActivity. Stage.await pumps the main looper while waiting, so
 * the asynchronous binding and the tap complete inside the test.
 */
package com.brirolin.ai.iot.client.sample;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.ai.iot.client.sample.message.MessageListActivityTest;
import com.brirolin.core.message.distribution.MessagePush;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration at start, binding on Home, and a pushed notification, tapped, opening Home. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registersBindsAndOpensHomeOnTap() throws Exception {
        BackendServer backend = MessageListActivityTest.signedIn();
        App app = (App) RuntimeEnvironment.getApplication();
        PushMgr.INSTANCE.initPushing(app, PushMgr.INSTANCE.getPushChannel(""));
        assertEquals(MessagePush.PushChannel.ALI, PushParameters.getPushChannel());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits up to 5 s, pumping the main looper, for the binding that Home's setup starts.
        assertTrue(Stage.await(() -> MessagePush.INSTANCE.getBindingSuccess(), 5000));
        assertEquals(PushParameters.getPushId(), MessagePush.INSTANCE.getBindingId());
        assertEquals("aliyun", MessagePush.INSTANCE.getBindingChannel());

        // Delivers one push, which should appear as the first posted notification; firing its
        // content intent then plays the role of the tap.
        PushServiceFactory.getCloudPushService().deliver("Motion", "", "1");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
        // The condition never holds, so this only pumps the looper for about 200 ms to let the
        // tap's activity start go through.
        Stage.await(() -> false, 200);
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(HomeActivity.class.getName())) next = shadowOf(app).getNextStartedActivity();
        assertTrue(next != null);
    }
}
