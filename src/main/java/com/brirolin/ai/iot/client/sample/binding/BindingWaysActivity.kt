/*
 * Shows the ways to add a device and opens a separate screen for each: Bluetooth scan after a
 * confirmation dialog, AP scan, QR code, or direct binding. On Android 6.0 and above it also
 * checks fine location permission when created and, if it is missing, shows a dialog whose
 * positive button starts the runtime request.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.databinding.ActivityAddTypeChooseBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.ui.design.BasicDialogRequest

class BindingWaysActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAddTypeChooseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be inflated before setContentView so that its root becomes the content
        // view and the button fields used below exist.
        binding = ActivityAddTypeChooseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        Utils.setStatusBar(this, 0)

        // The scan screen opens only from the dialog's positive button, and the dialog is
        // dismissed after that launch.
        binding.addByBluetooth.onClicked {
            val dialog = BasicDialogRequest(this)
            dialog.setMessage("请确保手机蓝牙已开启，再点击下一步")
            dialog.setPositiveText("下一步")
            dialog.setPositiveOnClicked {
                startActivity(Intent(this, BindingBluetoothScanActivity::class.java))
                dialog.dismiss()
            }
            dialog.show()
        }

        binding.addByApScan.setOnClickListener {
            startActivity(Intent(this, BindingApScanActivity::class.java))
        }

        binding.addByDeviceScanQrCode.setOnClickListener {
            startActivity(Intent(this, BindingQrcodeActivity::class.java))
        }

        // Only the direct-bind choice finishes this activity, so going back from that screen skips
        // this chooser.
        binding.addByDirectlyBind.onClicked {
            startActivity(Intent(this, BindingDirectlyActivity::class.java))
            finish()
        }

        // The check runs only on API 23 and above, where runtime permissions and
        // requestPermissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // 权限未授予，请求权限
            val request = BasicDialogRequest(this)
            request.setMessage("部份配网方式依赖\"定位权限\"，请授予")
            request.setPositiveText("没问题")
            request.setPositiveOnClicked {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
                request.dismiss()
            }
            request.show()
        }
    }
}
