/*
 * Click handler that opens the system notification settings screen for this app.
 */
package com.brirolin.ai.iot.client.sample.home

import android.content.Intent
import android.provider.Settings
import android.view.View

internal class OpenNotificationSettings(
    private val activity: HomeActivity
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        val intent = Intent()
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // EXTRA_APP_PACKAGE tells the settings screen which app to show, here the activity's own
        // package.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        activity.startActivity(intent)
    }
}
