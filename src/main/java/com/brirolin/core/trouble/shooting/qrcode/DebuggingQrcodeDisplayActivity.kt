/*
 * Displays the debugging QR code after a one-time consent. onCreate shows a spinner the user
 * cannot cancel. If the agreement flag is already in the default shared preferences, it schedules
 * createQrCode; otherwise it opens PermissionRequireActivity with an asset page that matches the
 * locale. onActivityResult stores the flag on agreement and builds the code, or finishes on
 * refusal. createQrCode builds the bitmap on TGThreadPool and posts the outcome back to the image
 * view, which dismisses the spinner and shows either the bitmap or an error toast.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.trouble.shooting.R
import com.brirolin.core.trouble.shooting.permission.PermissionRequireActivity
import android.view.View

class DebuggingQrcodeDisplayActivity : AppCompatActivity() {

    private lateinit var qrCodeIv: ImageView
    private lateinit var closeBtn: View
    private var progressDialog: ProgressDialog? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_qr_code_show)
        supportActionBar?.hide()

        qrCodeIv = findViewById(R.id.qr_code_iv)
        closeBtn = findViewById(R.id.close)
        closeBtn.setOnClickListener {
            finish()
        }

        val sdkVersion = Build.VERSION.SDK_INT
        var uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = 0x00000000
        window.decorView.systemUiVisibility = uiFlags

        if (sdkVersion >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        showProgressDialog("正在生成，请稍候...")

        val agree = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(PERMISSION_AGREED_KEY, false)
        if (agree) {
            // The one-second delay runs on the image view's queue after onCreate returns, while
            // the spinner is already showing.
            qrCodeIv.postDelayed({
                createQrCode()
            }, 1000)
        } else {
            // The Chinese page is used only for language zh with country CN; every other locale
            // gets the English page.
            val asset: String = if (PermissionRequireActivity.isSimplifiedChineseEnvironment) {
                "file:///android_asset/assistant_debugging_qrcode_permission.html"
            } else {
                "file:///android_asset/assistant_debugging_qrcode_permission-en.html"
            }
            PermissionRequireActivity.launch(this, asset, PERMISSION_REQ_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel result closes this screen too, including any finish of the consent screen
        // without an explicit result.
        if (requestCode == PERMISSION_REQ_CODE && Activity.RESULT_CANCELED == resultCode) {
            finish()
            return
        }
        if (requestCode == PERMISSION_REQ_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // commit writes synchronously, so the flag is saved before the code is built, and
                // later visits skip the consent page.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(PERMISSION_AGREED_KEY, true).commit()
                createQrCode()
            } else {
                finish()
            }
        }
    }

    private fun createQrCode() {
       // Building the bitmap runs off the main thread, as createBitmapAsync requires; the view is
       // touched only inside post.
       TGThreadPool.execute {
            DebuggingQrcode.create { result ->
                qrCodeIv.post {
                    progressDialog?.dismiss()
                    if (result.success) {
                        qrCodeIv.setImageBitmap(result.data)
                    } else {
                        // Shows the code and message from the Resp, for example -1 with the
                        // SDK-init text when the app id or token is unset.
                        Toast.makeText(
                            this@DebuggingQrcodeDisplayActivity,
                            "失败：" + result.code + ", " + result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    private fun showProgressDialog(message: String) {
        // Any earlier dialog is dismissed first, so the field holds at most one spinner.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }

        progressDialog?.run {
            setMessage(message)
            isIndeterminate = true
            setCancelable(false)
            show()
        }
    }

    /**
     * Dismisses and clears the dialog so it is not left showing once the activity is gone.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    /**
     * Back only shows a hint toast, so the close button is the way out of this screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Toast.makeText(
                this@DebuggingQrcodeDisplayActivity, "点击页面下方按钮以退出", Toast.LENGTH_LONG
            ).show()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    companion object {
        private const val PERMISSION_REQ_CODE = 1001
        private const val PERMISSION_AGREED_KEY = "assistant_debugging-qrcode-permission"
    }
}
