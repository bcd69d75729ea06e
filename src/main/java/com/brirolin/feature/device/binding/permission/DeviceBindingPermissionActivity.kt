/*
 * Holds device binding until fine location permission is granted, and finishes with OK as soon as
 * it is. onCreate shows an explanation text chosen by language and phone maker and a button that
 * opens the app's system settings page. onResume rechecks the permission each time the screen
 * returns to the foreground and asks for it again unless a denial was recorded within the last
 * second. onRequestPermissionsResult finishes on a grant or stamps the denial time. The close
 * button and the back key both finish with cancel.
 */
package com.brirolin.feature.device.binding.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.PhoneUtils
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.SystemConfigureUtils
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDevicePermissionBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
	description = "设备添加|权限申请",
	url = "router://brirolin-ai/binding/permission"
)
class DeviceBindingPermissionActivity : LifecycleComponentsActivity() {

	private companion object {
		private const val TAG = "_DeviceBinding_" + "BindingPermissionActivity_"

		/**
		 * Matched in onRequestPermissionsResult so only this screen's own request is handled.
		 */
		private const val PERMISSION_REQUEST_CODE = 5555
		/**
		 * Minimum gap between a denial and the next request, compared against the difference of
		 * now() values. The activity resumes again when the system permission dialog closes, and
		 * without this gap a denial would re-prompt at once.
		 */
		private const val MINIMAL_PERMISSION_CHECK_DURATION = 1_000
	}

	private lateinit var binding: ActivityBindingDevicePermissionBinding

	/**
	 * Stays 0 until the first denial, so the first onResume always requests the permission.
	 */
	private var lastRejectPermissionMoment = 0L

	public override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		// Execution goes on past this call, so the layout below is still set up.
		if(locationPermissionGranted()) finishOk()  // 已获得权限

		StatusBarUtil.setLightStatusBar(this, true)
		StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_color_secondary_1))

		requestWindowFeature(Window.FEATURE_NO_TITLE)

		binding = ActivityBindingDevicePermissionBinding.inflate(layoutInflater)
		setContentView(binding.root)
		supportActionBar?.hide()

		// 关闭
		binding.top.getLeft_2().onClicked { finishCancel() }

		// 打开设置
		binding.setting.onClicked { launchApplicationDetail() }

		// 权限描述
		binding.desc.text = getText(permissionDescResId())

		binding.root.paddingStatusBar()
	}

	// 跳转到app详情页
	private fun launchApplicationDetail() {
		// Opens the system details page for this package, where the user can grant the permission
		// by hand; onResume rechecks it on return.
		startActivity(Intent().apply {
			action = "android.settings.APPLICATION_DETAILS_SETTINGS"
			data = Uri.fromParts("package", packageName, null)
		})
	}

	// 定位权限检查
	private fun locationPermissionGranted(): Boolean {
		return (
			ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.ACCESS_FINE_LOCATION
			)
		) == PackageManager.PERMISSION_GRANTED
	}

	// 定位权限申请描述资源id
	private fun permissionDescResId() =
		when {
			// A non-Chinese locale always gets the generic text, so the maker-specific texts apply
			// only to Chinese.
			!SystemConfigureUtils.isChinese(this) -> R.string.enable_location_permission_detail_tips
			PhoneUtils.isMi() -> R.string.enable_location_permission_detail_tips_xiaomi
			PhoneUtils.isHW() -> R.string.enable_location_permission_detail_tips_huawei
			PhoneUtils.isOppo() -> R.string.enable_location_permission_detail_tips_oppo
			else -> R.string.enable_location_permission_detail_tips
		}

	override fun onResume() {
		super.onResume()

		// Also runs on return from the settings page, so a permission granted there finishes the
		// screen.
		if(locationPermissionGranted()) finishOk()
		else if(now() - lastRejectPermissionMoment > MINIMAL_PERMISSION_CHECK_DURATION)   // 距上次拒绝超过最小间隔才再次申请
			ActivityCompat.requestPermissions(
				this,
				arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
				PERMISSION_REQUEST_CODE
			)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		return when (keyCode) {
			// Back is consumed and ends the screen as a cancel, the same as the close button.
			KeyEvent.KEYCODE_BACK -> {
				finishCancel()
				true
			}

			else -> super.onKeyDown(keyCode, event)
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		when (requestCode) {
			PERMISSION_REQUEST_CODE -> when {
				// Only the first entry is checked because a single permission is requested. An
				// empty array counts as a denial and stamps the time.
				grantResults.isNotEmpty() && grantResults[0] ==
						PackageManager.PERMISSION_GRANTED -> finishOk()           // 允许
				else -> lastRejectPermissionMoment = now()  // 拒绝
			}
		}
	}

}
