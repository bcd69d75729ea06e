/*
 * Shows a screen with two entries that open pages through WebActivity.openUrl: the `user` entry
 * passes 1 and the `pivacy` entry passes 0. The back control and the top bar both close the
 * screen.
 */
package com.brirolin.ai.iot.client.sample.privacy

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityPrivacyBinding
import com.brirolin.ai.iot.client.sample.web.WebActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar

class PrivacyActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPrivacyBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is styled before initView sets the content view.
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        initView()
    }

    fun initView() {
        // This local binding shadows the field until it is stored in it below, so the click
        // handlers use the local copy.
        val binding = ActivityPrivacyBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        supportActionBar?.hide()
        binding.root.paddingStatusBar()
        this.binding = binding

        binding.back.onClicked {
            finish()
        }
        binding.user.onClicked {
            WebActivity.openUrl(this, 1)
        }
        binding.pivacy.onClicked {
            WebActivity.openUrl(this, 0)
        }
        // Tapping anywhere on the top bar closes the screen, the same as the back control.
        binding.topBar.onClicked {
            finish()
        }
    }

}
