/*
 * Authenticates with a user token held in a local literal and, on success, moves on to the home
 * screen. Before super.onCreate, the window drops its title and gets a light, translucent status
 * bar, because window features must be requested before content is set. The token goes to
 * Authentication.configure. A success carrying data opens HomeActivity and finishes this screen.
 * Any other result, including success without data, shows a long toast with the code and message
 * and leaves the user here.
 */
package com.brirolin.ai.iot.client.sample.token

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityThirdPartyAccountLoginBinding
import com.brirolin.ai.iot.client.sample.home.HomeActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.core.access.token.Authentication

class ThirdPartyAccountLoginActivity : AppCompatActivity() {

    /**
     * This is nullable and set once in onCreate; nothing else in this class reads it.
     */
    private var binding: ActivityThirdPartyAccountLoginBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setTranslucentStatus(this)
        super.onCreate(savedInstanceState)
        val binding = ActivityThirdPartyAccountLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()

        this.binding = binding

        val token =
            "xxx"
        Authentication.configure(token) {
            if (it.success && it.data != null) {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            } else {
                Toast.makeText(
                    this, "用户令牌校验失败！\ncode = " + it.code.toString() + " , msg = " + it.message, Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
