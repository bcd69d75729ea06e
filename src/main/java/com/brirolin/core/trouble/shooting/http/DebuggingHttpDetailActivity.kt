/*
 * Shows one captured HTTP request that arrives through intent extras: "title" and "detail" fill
 * two text views, and "curl" drives both a copy-to-clipboard button and a QR code overlay. The
 * window is drawn edge to edge under a transparent status bar. The QR overlay sizes its image to
 * the decor view's measured width, so the code is square and spans the screen, and tapping the
 * overlay hides it again.
 */
package com.brirolin.core.trouble.shooting.http

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.trouble.shooting.R
import com.brirolin.core.trouble.shooting.entry.T
import com.brirolin.module.qrcode.scan.QrCodeBitmap

class DebuggingHttpDetailActivity : AppCompatActivity() {

    private lateinit var textView: TextView
    private lateinit var textViewTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_http_detail)

        textView = findViewById(R.id.text_view)
        textViewTitle = findViewById(R.id.title_text_view)

        // Returning true consumes the long press, so nothing else handles it on either text view.
        textView.setOnLongClickListener { true }
        textViewTitle.setOnLongClickListener { true }

        supportActionBar?.hide()
        val sdkInt = Build.VERSION.SDK_INT
        var flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.statusBarColor = Color.TRANSPARENT

        window.decorView.systemUiVisibility = flags

        // On API 23 and up this replaces the flags set just above, dropping LAYOUT_STABLE and
        // adding LIGHT_STATUS_BAR so the status icons draw dark.
        if (sdkInt >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        val detail = intent.getStringExtra("detail")
        detail?.run {
            textView.text = this
        }

        val title = intent.getStringExtra("title")
        title?.run {
            textViewTitle.text = this
        }

        val curlView = findViewById<View>(R.id.curl)
        val cc = intent.getStringExtra("curl")
        // The copy listener is attached only when a "curl" extra exists; inside run, this is that
        // string, and it becomes the clip text.
        cc?.run {
            curlView.setOnClickListener {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("cURL", this)
                clipboard.setPrimaryClip(clip)
                T.show("cURL已复制")
            }
        }

        val qrCodeBtn = findViewById<View>(R.id.qr_code)
        val qrCodeLayout = findViewById<View>(R.id.qrcode_layout)
        val qrCodeIv = findViewById<ImageView>(R.id.qr_code_iv)
        qrCodeBtn.setOnClickListener {
            val curl = intent.getStringExtra("curl")
            curl?.run {
                // Width and height share this value, e.g. a 1080 px wide decor view yields a 1080
                // x 1080 bitmap and a 1080 x 1080 image view.
                val wh = window.decorView.measuredWidth
                val bitmap = QrCodeBitmap.create(this, wh, wh)
                qrCodeIv.setImageBitmap(bitmap)
                qrCodeLayout.visibility = View.VISIBLE
                // Posted so the size change is applied after the overlay made visible just above
                // has been queued for layout.
                qrCodeIv.post {
                    qrCodeIv.layoutParams.also {
                        it.width = wh
                        it.height = wh
                    }.let {
                        qrCodeIv.layoutParams = it
                    }
                }
            }
        }


        qrCodeLayout.setOnClickListener {
            qrCodeLayout.visibility = View.GONE
        }
    }
}
