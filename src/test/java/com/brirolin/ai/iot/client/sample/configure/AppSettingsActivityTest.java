/*
 * Drives the settings screen in one test whose steps build on each other. Editing a preference
 * writes straight to shared preferences. The preset button and its confirm dialog then overwrite
 * the app id and the environment. A second screen lists that preset as its only history row, and
 * cancelling the row's dialog leaves the settings unchanged. Rerunning App.onCreate loads the
 * stored values into HttpConfigurations. The history check only holds because the preset was
 * stored just before it, so the order of the steps matters.
 */
package com.brirolin.ai.iot.client.sample.configure;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.App;
import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.utils.SP;
import com.brirolin.core.backend.service.http.HttpConfigurations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The settings are kept, presets go to the history, a history row is offered back, and the next
 * start runs with the stored configuration. The restart itself (exitProcess after a 500 ms delay) is
 * never reached: the clock is not advanced.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    /**
     * Id of the accept button in the design library's dialogs; tests click it to confirm.
     */
    private static final int POSITIVE = com.brirolin.base.ui.design.featured.R.id.positive;

    @Test
    public void settingsAndPresetsAreKeptListedAndUsedOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettingsActivity a = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.settings);
        EditTextPreference appId = ((PreferenceFragmentCompat) f).findPreference("custom_app_id");
        appId.setText("APP-1");
        // EditTextPreference persists its value inside setText, so SP reads it at once without the
        // screen being saved or closed.
        assertEquals("APP-1", SP.getString(app, "custom_app_id", ""));

        a.findViewById(R.id.egg_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(POSITIVE).performClick();
        assertEquals("YOUR_TEST_APP_ID", SP.getString(app, "custom_app_id", ""));
        assertEquals("2", SP.getString(app, "custom_platform_env", ""));

        AppSettingsActivity again = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.history_recycler_view);
        // RecyclerView creates no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition returns null.
        history.measure(0, 0);
        history.layout(0, 0, 1080, 1920);
        // Only the preset is listed, not the hand-typed APP-1, so typing a value alone does not
        // add a history entry.
        assertEquals(1, history.getAdapter().getItemCount());
        TextView row = history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.config_text);
        assertEquals("ICAM_TEST\nAPP ID: YOUR_TEST_APP_ID\ncom.brirolin365.icam365  env: 2", row.getText().toString());

        // Choosing the row asks first; cancelling keeps the settings.
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.negative).performClick();

        // The next start reads the stored configuration.
        ((App) app).onCreate();
        assertEquals("YOUR_TEST_APP_ID", HttpConfigurations.getInstance().getAppId());
        assertEquals("com.brirolin365.icam365", HttpConfigurations.getInstance().getPackageName());
    }
}
