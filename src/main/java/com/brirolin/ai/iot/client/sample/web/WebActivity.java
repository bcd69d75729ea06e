/*
 * Shows a web page in a WebView with JavaScript enabled. Callers start it through openUrl, which
 * puts the address and title into the intent extras; onCreate reads the address back from
 * KEY_WEBURL and loads it.
 */
package com.brirolin.ai.iot.client.sample.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brirolin.ai.iot.client.sample.R;
import com.tg.appcommon.android.TGLog;

public class WebActivity extends AppCompatActivity {
    public final static String TAG = "WebActivity";
    public static final String KEY_WEBURL = "key_weburl";
    public static final String KEY_WEBTITLE = "key_title";
    public WebView mWebview;
    public  String mWebUrl;

    /**
     * Moves a fragment in front of the query. The "#fragment" part is cut from the built string, a
     * "?" is appended to it (or "&" if it already holds a "?"), and it then replaces every "?".
     * For example, "a/b?x=1#/p" becomes "a/b#/p?x=1". This only happens when both the fragment and
     * the query are non-empty.
     */
    public String uriBuilderToString(Uri.Builder uri) {
        Uri url = uri.build();
        String tmp = url.toString();
        if (!TextUtils.isEmpty(url.getEncodedFragment()) && !TextUtils.isEmpty(url.getEncodedQuery())) {
            String tag = "#" + url.getEncodedFragment();
            tmp = tmp.replace(tag, "");
            if (tag.contains("?"))
                tag = tag.concat("&");
            else
                tag = tag.concat("?");
            tmp = tmp.replace("?", tag);
        }
        return tmp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mWebview = findViewById(R.id.webview);
        // 启用javascript
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        getIntent().getStringExtra(KEY_WEBURL);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebview.setWebViewClient(new WebViewClient());
        mWebUrl = getIntent().getStringExtra(KEY_WEBURL);
        TGLog.i(TAG, "webUrl: " + mWebUrl);
        mWebview.loadUrl(mWebUrl);
    }

    public static void openUrl(Context context,int id) {
        String url = "https://sdk.example/resources/docs/lab/privacy-policy.html";
        String title;
        // An id of 0 opens the privacy policy; any other id opens the service agreement address.
        // Both get a localized title.
        if (id == 0) {
            title = context.getString(R.string.privacy_policy);
        } else {
            url = "https://api.example/app/protocol/cGtnbmFtZT1USVZTX2RlbW8wMSZsYW5ndWFnZT16aC1jbg==";
            title = context.getString(R.string.service_agreement);
        }
        openUrl(context, title, url);
    }
    public static void openUrl(Context context,String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_WEBURL, url);
        intent.putExtra(KEY_WEBTITLE, title);
        context.startActivity(intent);
    }
}
