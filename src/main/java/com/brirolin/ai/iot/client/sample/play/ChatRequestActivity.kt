/*
 * Shows an incoming call prompt for one device whose id arrives as an intent extra set by launch;
 * accept opens DeviceLiveActivity for that id, while reject or the top-left button closes the
 * screen.
 */
package com.brirolin.ai.iot.client.sample.play

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityVideoChatRequestBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar

class ChatRequestActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVideoChatRequestBinding

    companion object {
        private const val TAG = "ChatRequestActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, ChatRequestActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            // CLEAR_TASK works only with NEW_TASK; together they start this screen in a task
            // cleared of earlier activities, and NEW_TASK also lets a non-activity context start
            // it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the extra is missing, so start this screen through launch.
        val deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityVideoChatRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()
        Utils.setStatusBar(this, Color.TRANSPARENT)
        binding.top.getLeft_2().onClicked {
            finish()
        }
        binding.accept.onClicked {
            DeviceLiveActivity.launch(it.context, deviceId)
        }
        binding.reject.onClicked {
            finish()
        }
        binding.label.text = "$deviceId \n请求通话，是否接听？"
        mainHandler.postDelayed({
            // 忽略
        }, 10000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null removes every pending callback and message on this handler, so nothing posted in
        // onCreate runs after destruction.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
