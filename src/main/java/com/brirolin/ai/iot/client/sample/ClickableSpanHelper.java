/*
 * getClickableSpan and getClickableHtml both return text whose spans call WebActivity.openUrl only
 * when tapped. getClickableSpan searches plain text for two localized names and ties each to a
 * protocol id. getClickableHtml keeps the ranges of the HTML links but swaps their spans.
 */
package com.brirolin.ai.iot.client.sample;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.brirolin.ai.iot.client.sample.web.WebActivity;

/**
 * Makes the agreement names and links in protocol texts open in WebActivity.
 */
public class ClickableSpanHelper {

    /**
     * Every occurrence of the service agreement's and the privacy policy's names in text opens that
     * document.
     */
    public static CharSequence getClickableSpan(String text, Context context) {
        SpannableString spannable = new SpannableString(text);
        // Both names are marked on the same SpannableString, which is returned after both passes.
        setClickable(spannable, context.getString(R.string.service_agreement), context, UserProtocolConstants.USER_PROTOCOL);
        setClickable(spannable, context.getString(R.string.privacy_policy), context, UserProtocolConstants.PRIVACY);
        return spannable;
    }

    private static void setClickable(SpannableString spannable, String name, Context context, int id) {
        String text = spannable.toString();
        // Each search resumes after the previous match, so matches never overlap. For "ab" in
        // "abab ab", spans start at 0, 2 and 5. The isEmpty check stops the loop, because indexOf
        // of an empty string would return 0 forever.
        for (int start = text.indexOf(name); !name.isEmpty() && start >= 0; start = text.indexOf(name, start + name.length())) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.openUrl(context, id);
                }
            }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The links of an HTML text open in WebActivity, titled with the link text, instead of a browser.
     */
    public static CharSequence getClickableHtml(Context context, Spanned spanned) {
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            // The link text is read before the span is removed and becomes the page title.
            String title = builder.subSequence(start, end).toString();
            String url = urlSpan.getURL();
            // Removing the URLSpan keeps a tap from also opening a browser. The new span covers
            // the same start and end.
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.openUrl(context, title, url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
