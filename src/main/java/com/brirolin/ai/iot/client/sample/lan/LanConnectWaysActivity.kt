/*
 * Shows a screen for choosing how to reach a device on the local network, then opens the matching
 * activity. The access-point scan choice first asks for confirmation in a dialog and opens
 * LanApScanActivity only from its positive button. The specify choice opens LanConfigureActivity
 * directly. Debug runtime logging is switched on each time the screen is created.
 */
package com.brirolin.ai.iot.client.sample.lan

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityLanConnectTypeChooseBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging

class LanConnectWaysActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLanConnectTypeChooseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be assigned here, before setContentView and the click handlers below,
        // because the lateinit property throws if it is read before this.
        binding = ActivityLanConnectTypeChooseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        this.supportActionBar?.hide()
        Utils.setStatusBar(this, 0)

        RuntimeLogging.enableDebugMode(true)

        binding.apply {
            byApScan.onClicked {

                val dialog = BasicDialogRequest(this@LanConnectWaysActivity)
                // The message asks the user to make sure the device is already in local
                // direct-connect mode before tapping next.
                dialog.setMessage("确保设备已经进入本地直连模式后，再点击下一步")
                dialog.setPositiveText("下一步")
                dialog.setPositiveOnClicked {
                    startActivity(
                        Intent(
                            this@LanConnectWaysActivity,
                            LanApScanActivity::class.java
                        )
                    )
                    // Navigation happens only from the positive button, and this activity is not
                    // finished, so Back returns to this chooser.
                    dialog.dismiss()
                }
                dialog.show()
            }

            bySpecify.onClicked {
                startActivity(
                    Intent(
                        this@LanConnectWaysActivity,
                        LanConfigureActivity::class.java
                    )
                )
            }
        }
    }
}
