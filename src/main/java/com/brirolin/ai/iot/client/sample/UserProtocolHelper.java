/*
 * Gates app use on acceptance of a user protocol. isAgreeProtocol checks a stored preference flag,
 * and when it is missing, userProtocol shows a non-cancelable TGAlertDialog with HTML content and
 * clickable links. Agreeing stores the flag and runs the caller's callback; refusing ends the
 * process.
 */
package com.brirolin.ai.iot.client.sample;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;

import androidx.core.text.HtmlCompat;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;

public class UserProtocolHelper {

    /**
     * Preference key for the agreement flag, written only by the agree button.
     */
    public static final String PRE_PROTOCOL = "pre_protocol";

    /**
     * When the user has already agreed, nothing happens and runnable is not run here.
     */
    public void userProtocol(Activity mActivity, Runnable runnable) {
        boolean isAgreeProtocol = UserProtocolHelper.isAgreeProtocol(mActivity);
        if (!isAgreeProtocol) {
            showProtocol(mActivity, runnable);
        }
    }


    /**
     * Also true when the app_mode string resource equals "debug" ignoring case, so such builds
     * never show the dialog.
     */
    public static boolean isAgreeProtocol(Context context){
        String appMode = context.getString(R.string.app_mode);
        return PreferenceUtil.getBoolean(context, PRE_PROTOCOL)
                || StringUtils.equalsIgnoreCase(appMode, "debug");
    }

    public final void showProtocol(Activity activity, Runnable runnable) {
        TGAlertDialog dialog = new TGAlertDialog(activity);
        Spanned spanned = HtmlCompat.fromHtml(ResourcesUtil.getResources().getString(R.string.protocol_content), HtmlCompat.FROM_HTML_MODE_LEGACY);
        dialog.builder().setTitle(R.string.protocol);
        MovementMethod linkMovementMethod = LinkMovementMethod.getInstance();
        dialog.getMessageTextView().setAutoLinkMask(Linkify.WEB_URLS);
        // Replaces the scrolling movement method set by builder so spans in the message respond to
        // taps.
        dialog.getMessageTextView().setMovementMethod(linkMovementMethod);
        dialog.setMessage(ClickableSpanHelper.getClickableHtml(activity, spanned));

        // The positive button cancels the dialog before this runs; the refuse handler's
        // System.exit(0) ends the whole process.
        dialog.setPositiveButton(R.string.agree, v -> {
            PreferenceUtil.setBoolean(activity, PRE_PROTOCOL, true);
            if (runnable != null) {
                runnable.run();
            }
        }).setNegativeButton(R.string.refuse, v -> {
            System.exit(0);
        });

        // Back presses and outside touches cannot close the dialog, which leaves only the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
