/*
 * Shows a full-screen consent page in a WebView and reports the user's choice back to the caller.
 * The agree button returns RESULT_OK and the reject button returns RESULT_CANCELED. The page
 * address comes from the extra that launch sets, since onCreate reads no other input. The back key
 * is swallowed, so the user leaves only through one of the two buttons.
 * isSimplifiedChineseEnvironment lets callers choose which page to pass in.
 */
package com.brirolin.core.trouble.shooting.permission

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.trouble.shooting.R
import java.util.Locale

class PermissionRequireActivity : AppCompatActivity() {

    private var assets = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_qr_code_permission)

        supportActionBar?.hide()
        val sdkVersion = Build.VERSION.SDK_INT
        var uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = 0x00000000
        window.decorView.systemUiVisibility = uiFlags

        // On M and later this assignment replaces the flags set just above: it drops LAYOUT_STABLE
        // and adds a light status bar, so the icons are dark over the transparent bar.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // A null intent or a missing extra falls back to the empty string, which is passed to
        // loadUrl as is.
        assets = intent?.getStringExtra(PARAM_ASSETS) ?: ""

        val webview = this.findViewById<WebView>(R.id.webview)
        webview.loadUrl(assets)

        this.findViewById<View>(R.id.agree).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        this.findViewById<View>(R.id.reject).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Returning true consumes the back key, so the activity does not finish that way and no result
     * is set by it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }


    companion object {

        // Internal parameter, do not use others.
        private const val PARAM_ASSETS = "param_asset"

        val isSimplifiedChineseEnvironment: Boolean
            get() {
                // On N and later the first entry of the preferred locale list is used. The
                // language must be Chinese and the country exactly "CN", so zh-TW gives false.
                val currentLocale =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getDefault()[0] else Locale.getDefault()
                return currentLocale.language == Locale.SIMPLIFIED_CHINESE.language && currentLocale.country == "CN"
            }

        /**
         * Starts the page for a result; reqCode comes back to the caller's onActivityResult along
         * with the button's result code.
         */
        fun launch(activity: Activity, assets: String, reqCode: Int) {
            val intent = Intent(activity, PermissionRequireActivity::class.java)
            intent.putExtra(PARAM_ASSETS, assets)
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
