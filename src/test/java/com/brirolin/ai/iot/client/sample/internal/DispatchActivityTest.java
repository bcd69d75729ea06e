/*
 * Starts the app under Robolectric and builds the launcher activity through its whole lifecycle.
 * It then checks the SDK version label and that tapping the configure entry asks to start the
 * settings screen.
 */
package com.brirolin.ai.iot.client.sample.internal;

import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.App;
import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.configure.AppSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App starts and the launcher shows its own menu (app_mode "debug"). */
@RunWith(RobolectricTestRunner.class)
public class DispatchActivityTest {

    @Test
    public void appStartsAndLauncherShowsItsMenu() {
        // Confirms Robolectric created the manifest's App class before any activity is built, so
        // the rest runs against the real application object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // setup() runs create, start and resume, so the views below are inflated and their click
        // listeners are attached.
        DispatchActivity activity = Robolectric.buildActivity(DispatchActivity.class).setup().get();

        TextView version = activity.findViewById(R.id.sdk_version);
        assertTrue(version.getText().toString().startsWith("Based on TiRTC Android SDK"));
        // Robolectric only records started intents and launches nothing, so the click's effect is
        // read back from the activity shadow's queue of started activities.
        activity.findViewById(R.id.app_configure).performClick();
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
