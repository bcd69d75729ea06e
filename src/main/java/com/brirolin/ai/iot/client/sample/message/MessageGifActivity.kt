/*
 * Shows one cloud message for a device and turns its recorded video into an animated GIF shown on
 * the cover image. The companion launch method puts the device and message ids into the intent,
 * and onCreate reads them back. onCreate first asks for the device's timezone, then queries the
 * message and passes it to refresh. refresh fills the text fields and, when the message reports
 * video, calls play. play first tries to load a GIF file from the builder's path with Glide,
 * starts GIF creation only when that load fails, and shows the new file on the same cover view.
 */
package com.brirolin.ai.iot.client.sample.message

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityMessageGifBinding
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.core.cloud.message.CloudMessage
import com.brirolin.core.cloud.message.Message
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.source.impl.cloud.gif.GifCallback
import com.brirolin.core.media.source.impl.cloud.gif.GifCreator
import java.io.File
import java.util.TimeZone

class MessageGifActivity : AppCompatActivity() {

    companion object {
        private const val PARAM_MESSAGE_ID = "PARAM_MESSAGE_ID"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        private const val AUTO_PLAY_AUDIO = true

        /**
         * Both extras must be set, because onCreate reads them with !! and throws if either one is
         * missing.
         */
        fun launch(context: Context, deviceId: String, messageId: String) {
            context.startActivity(Intent(context, MessageGifActivity::class.java).apply {
                putExtra(PARAM_DEVICE_ID, deviceId)
                putExtra(PARAM_MESSAGE_ID, messageId)
            })
        }

        private const val TAG = "MessageDetailActivity_"
    }

    private var message: Message? = null
    private lateinit var deviceId: String
    private lateinit var messageId: String
    private var paused = false
    /**
     * Starts as the phone's zone and is replaced by the device's zone when the timezone query
     * returns one, so message times are formatted in the device's local time.
     */
    private var timeZone = TimeZone.getDefault()
    private var cloudStorageFileExits = false // 云视频是否存在
    /**
     * Set by refresh once a message with video has been shown; onResume checks it, so returning to
     * this screen runs play again.
     */
    private var containsVideo = false
    private var lastTimeStamp: String = ""
    private var lastAudioIcon: Int = R.drawable.ic_baseline_volume_on_24
    lateinit var binding: ActivityMessageGifBinding
    private var fastForwardEnabled: Boolean = false
    /**
     * One shared instance runs creation requests, while each play call builds a fresh request
     * through GifCreator.create.
     */
    var gifCreator = GifCreator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        messageId = intent.getStringExtra(PARAM_MESSAGE_ID)!!
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityMessageGifBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        val root: LinearLayout = binding.root
        root.paddingStatusBar()
        with(binding) {
            top.getLeft_2().onClicked {
                finish()
            }
        }
        // The message query is nested inside the timezone callback so that refresh formats
        // startTime with the device zone. If the lookup returns no data, the default zone stays
        // and the message query still runs.
        DeviceInfoQuery.requireTimezone(deviceId) {
            it.data?.format()?.let { zone -> timeZone = zone }
            CloudMessage.queryMessageById(messageId = messageId) { result ->
                if (result.success) {
                    // A successful result with null data leaves the screen unfilled.
                    result.data?.let { it -> refresh(it) }
                } else {
                    Tips.show("请求消息失败： ${result.code}, ${result.message}")
                }
            }
        }
    }

    private fun controlAudio() {
    }

    private fun refresh(message: Message) {
        // The queries can finish after the screen has closed; Glide.with throws on a destroyed activity.
        if (isDestroyed) {
            return
        }
        this.message = message
        binding.cover.visible()
        message.image?.let {
            Glide.with(this).load(it)
                .error(R.drawable.light_gray_rounded_bg)
                .into(binding.cover)
        }

        message.event?.categoryName?.let {
            binding.msgCategoryName.text = it
        }

        message.event?.categoryLabel?.let {
            binding.msgCategoryLabel.text = it
        }
        message.event?.msg?.let {
            binding.msgDetail.text = it
        }
        message.startTime?.let {
            // The stored text is parsed with toLong and formatted in timeZone, followed by a
            // suffix naming the device's zone.
            binding.msgTime.text = "${it.toLong().asTime(timeZone)}（设备所处时区）"
        }

        message.deviceId?.let {
            binding.msgDeviceId.text = it
        }

        // containsVideo is nullable, and null counts as no video. Playback is bound to the play
        // button and also starts at once.
        if (message.containsVideo == true) {
            containsVideo = true
            binding.play.visible()
            binding.play.onClicked {
                play()
            }
            play()
        } else {
            binding.play.gone()
        }
    }

    private fun play() {
        // Does nothing until refresh has stored a message. The request asks for a GIF at most 480
        // by 270, using the frame and GIF delays set below.
        message?.let { it ->
            val gifBuilder = GifCreator.create(this)
                .deviceId(deviceId)
                .dataSource(it.toDataSource())
                .frameDelay(2)
                .gifDelay(500)
                .maxWidth(480)
                .maxHeight(270)
            // Loading this path first means a file already at it is shown without rebuilding. Only
            // a failed load reaches onLoadFailed, which starts creation.
            val path = gifBuilder.getGifPath()
            Glide.with(this).asGif().load(Uri.fromFile(File(path)))
                .listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The callback is attached before createGif is called, so the creation
                        // result comes back to this screen.
                        gifBuilder.callback(object : GifCallback {
                            override fun onSuccess(gifFile: File) {
                                ui {
                                    // The loading and play views are hidden before the destroyed
                                    // check, and then the finished file replaces the cover.
                                    binding.loading.gone()
                                    binding.play.gone()
                                    if (this@MessageGifActivity.isDestroyed) {
                                        return@ui
                                    }
                                    Glide.with(this@MessageGifActivity).asGif()
                                        .load(Uri.fromFile(gifFile))
                                        .into(binding.cover)
                                }
                            }

                            override fun onError(e: Exception) {
                                ui {
                                    binding.loading.gone()
                                    // On failure the cover keeps its previous image, and the
                                    // exception message is shown in the tip.
                                    Tips.show("生成GIF失败： ${e.message}")
                                }
                            }
                        })
                        gifCreator.createGif(gifBuilder)
                        // Returning false leaves the failure unhandled, so Glide still passes it
                        // on to the target as usual.
                        return false
                    }

                    override fun onResourceReady(
                        resource: GifDrawable?,
                        model: Any?,
                        target: Target<GifDrawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        ui {
                            binding.loading.gone()
                            binding.play.gone()
                        }
                        // Returning false lets Glide put the GIF drawable into binding.cover
                        // itself.
                        return false
                    }

                })
                .into(binding.cover)
        }
    }

    /**
     * onResume also runs right after onCreate, but containsVideo is still false then, so the first
     * play call comes from refresh.
     */
    override fun onResume() {
        super.onResume()
        if (containsVideo) {
            play()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Builds params that fill a FrameLayout parent, with the child centred.
     */
    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }
}
