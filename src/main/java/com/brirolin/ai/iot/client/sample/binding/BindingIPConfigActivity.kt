/*
 * Screen that connects to one device, reads its current IP settings and lets the user send back
 * either automatic (DHCP) or manually entered settings. The device id arrives from launch;
 * onCreate builds a DeviceFacade, observes its connection status and then connects. When the
 * connection succeeds, currentConfig reads the settings, fills the fields and stores them in
 * ipConfig. The mode toggles and the confirm button both act on that shared ipConfig, so nothing
 * can be changed or sent until a read has succeeded.
 */
package com.brirolin.ai.iot.client.sample.binding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.ai.iot.client.sample.databinding.ActivityNetworkSettingsBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.ui
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.universal.instructions.IpConfigInstruction
import com.tg.appcommon.android.TGLog

class BindingIPConfigActivity : AppCompatActivity() {

    companion object{
        private const val TAG = "BindingIPConfigActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        /**
         * Finishes the calling Activity right after starting this screen, so Back does not return
         * to it.
         */
        fun launch(context: Activity, deviceId: String) {
            context.startActivity(Intent(context, BindingIPConfigActivity::class.java).apply {
                putExtra(PARAM_DEVICE_ID, deviceId)
            })
            context.finish()
        }
    }

    private lateinit var deviceId: String
    private lateinit var binding: ActivityNetworkSettingsBinding
    private lateinit var deviceFacade: DeviceFacade
    private lateinit var ipConfig: IpConfigInstruction.IpConfig



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The click listeners capture this local binding; the field is set further down, before
        // any click can be delivered, so showView can use the field.
        val binding = ActivityNetworkSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()

        binding.rlConfirmSettings.setOnClickListener {
            updateConfig()
        }

        binding.tvAutoConfig.setOnClickListener {
            // Clicking the option that is already checked does nothing; otherwise showView
            // switches both toggles and the visibility of the manual fields.
            if (!binding.tvAutoConfig.isCheck()){
                showView(true)
            }
        }

        binding.tvManuConfig.setOnClickListener {
            if (!binding.tvManuConfig.isCheck()){
                showView(false)
            }
        }

        this.binding = binding
        Utils.setStatusBar(this, 0)
        // Throws if the Activity is started without the extra; launch always supplies it.
        this.deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        deviceFacade = DeviceFacade(this.deviceId)
        // Runs the handling in ui because it touches views and shows Tips. On each SUCCESS status
        // delivered, the settings are read again and the fields refilled, which overwrites any
        // unsent edits. Statuses other than SUCCESS and FAILED are ignored.
        deviceFacade.observeConnectStatus { status ->
            ui {
               if(status.status==Status.SUCCESS){
                   Tips.show("连接成功")
                   currentConfig()
               }else if (status.status==Status.FAILED){
                   Tips.show("连接失败：$status")
               }
            }
        }
        deviceFacade.connect()
    }


    private fun showView(autoSettingClick: Boolean) {
        binding.tvAutoConfig.setCheck(autoSettingClick)
        binding.tvManuConfig.setCheck(!autoSettingClick)
        // Before the first successful read, only the toggles and the visibility change.
        if (::ipConfig.isInitialized) ipConfig.dhcpEnabled = if (autoSettingClick) 1 else 0
        binding.settingsNetworkInfo.visibility =
            if (autoSettingClick) View.GONE else View.VISIBLE
    }

    private fun updateConfig() {
        // The confirm button silently does nothing until currentConfig has stored a config.
        if (!::ipConfig.isInitialized) return
        // The manual toggle decides the mode here, and that choice overrides whatever dhcpEnabled
        // was set to by showView.
        if (binding.tvManuConfig.isCheck) {
            ipConfig.dhcpEnabled = 0
            ipConfig.ip = binding.settingsIp.getIpText()
            ipConfig.netmask = binding.settingsSubnetMask.getIpText()
            ipConfig.gateway = binding.settingsGateway.getIpText()
            ipConfig.dns1 = binding.settingsNds.getIpText()
            ipConfig.dns2 = binding.settingsSpareNds.getIpText()
            ipConfig.mac = binding.settingsMacAddress.text.toString().trim()
        } else {
            // In automatic mode, every address field, including mac, is sent as an empty string.
            ipConfig.dhcpEnabled = 1
            ipConfig.ip = ""
            ipConfig.netmask = ""
            ipConfig.gateway = ""
            ipConfig.dns1 = ""
            ipConfig.dns2 = ""
            ipConfig.mac = ""
        }

        // interfaceName is sent unchanged from the last read. dhcpEnabled!! cannot fail here,
        // because both branches above assign it.
        val instruction = IpConfigInstruction(deviceFacade)
        instruction.updateConfig(
            ipConfig.interfaceName, ipConfig.dhcpEnabled!!,
            ipConfig.ip, ipConfig.netmask,
            ipConfig.gateway, ipConfig.dns1,
            ipConfig.dns2,
            ipConfig.mac
        ) { ret ->
            if (ret.success) {
               Tips.show("配置成功")
            } else {
                // On failure only a message is shown; ipConfig still holds the values that were
                // attempted.
                Tips.show("配置失败: ${ret.message}")
            }
        }
    }

    private fun currentConfig(){
        IpConfigInstruction(deviceFacade).currentConfig { ret ->
            if (ret.success) {
                val config = ret.data
                if (config != null) {
                    val message = "活动接口名: ${config.interfaceName}" +
                            ", 配置方式:(0:手动配置; 1:自动配置; 2:自动配置): ${config.dhcpEnabled}" +
                            ", IP配置: ${config.ip}" +
                            ", 子网掩码: ${config.netmask}" +
                            ", 网关: ${config.gateway}" +
                            ", DNS1: ${config.dns1}" +
                            ", DNS2: ${config.dns2}"
                    TGLog.i(TAG, message)
                    // ipConfig is assigned only here, after a successful read. Until then showView
                    // and updateConfig leave it untouched.
                    ipConfig = config
                    binding.settingsIp.setIpText(config.ip)
                    binding.settingsSubnetMask.setIpText(config.netmask)
                    binding.settingsGateway.setIpText(config.gateway)
                    binding.settingsNds.setIpText(config.dns1)
                    binding.settingsSpareNds.setIpText(config.dns2)
                    binding.settingsMacAddress.setText(config.mac)
                    // Only the value 1 selects automatic mode. Any other value, for example 0 or
                    // 2, shows the manual fields and checks the manual toggle.
                    if (config.dhcpEnabled == 1) {
                        binding.settingsNetworkInfo.visibility = View.GONE
                        binding.tvAutoConfig.setCheck(true)
                    } else {
                        binding.settingsNetworkInfo.visibility = View.VISIBLE
                        binding.tvManuConfig.setCheck(true)
                    }
                } else {
                    Tips.show("未获取到IP配置")
                }
            } else {
                Tips.show("获取失败 code:${ret.code}" + "错误信息:${ret.message}")
            }
        }
    }
}
