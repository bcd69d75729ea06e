/*
 * Lets the user choose which app ID, package, name and platform env the app runs with, stored in
 * SP under the custom_* keys. The buttons, history rows and restore all write those keys and then
 * go through restartApplication. That method records the current values in AppConfigHistory,
 * schedules a relaunch with AlarmManager and ends the process. The back key also leads to a
 * restart. The history list is loaded once, when the screen is created.
 */
package com.brirolin.ai.iot.client.sample.configure

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.ui.design.BasicDialogRequest
import kotlin.system.exitProcess

class AppSettingsActivity : AppCompatActivity() {
    /**
     * This is lateinit, so setupHistoryRecyclerView must run before loadHistory or any other use.
     */
    private lateinit var historyAdapter: AppConfigHistoryAdapter
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 隐藏系统标题栏
        setContentView(R.layout.settings_activity)
        // Add the fragment only on first creation; after recreation the fragment manager restores
        // it, and replacing it again would reset its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.settings,
                SettingsFragment()
            ).commit()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "应用配置"
        supportActionBar?.hide()

        setupHistoryRecyclerView()
        loadHistory()

        val btnApply: View = findViewById(R.id.apply)
        btnApply.onClicked {
            restartApplication()
        }

        val btnTest: View = findViewById(R.id.egg_test)
        btnTest.onClicked {
            fillTest()
        }

        val btnProd: View = findViewById(R.id.egg_prod)
        btnProd.onClicked {
            fillProd()
        }

        val restore: View = findViewById(R.id.restore)
        restore.onClicked {
            restoreConfigure()
        }


        // The default-config notice checks only the id, package and env keys, not the name. It is
        // posted 500 ms later, after the window is laid out.
        val appId1 = SP.getString(this, "custom_app_id", "")
        val appPackage1 = SP.getString(this, "custom_app_package", "")
        val env1 = SP.getString(this, "custom_platform_env", "")
        if (TextUtils.isEmpty(appId1) && TextUtils.isEmpty(appPackage1) && TextUtils.isEmpty(
                env1
            )
        ) {
            window?.decorView?.postDelayed({
                Tips.show("当前使用的是默认配置！")
            }, 500)
        }
    }

    private fun setupHistoryRecyclerView() {
        // A tapped row only opens the confirmation dialog; nothing is written until the user
        // presses the positive button.
        historyAdapter = AppConfigHistoryAdapter { config ->
            // 弹出确认框
            showApplyConfigDialog(config)
        }
        val recyclerView: RecyclerView = findViewById(R.id.history_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = historyAdapter
    }

    private fun loadHistory() {
        val history = AppConfigHistory.getHistory(this)
        historyAdapter.updateItems(history)
    }

    /**
     * Env falls back to "0" when unset. Nothing is recorded while the app id is empty, so after
     * restoreConfigure no history entry is added.
     */
    private fun saveCurrentConfig() {
        val appId = SP.getString(this, "custom_app_id", "")
        val appPackage = SP.getString(this, "custom_app_package", "")
        val appName = SP.getString(this, "custom_app_name", "")
        val env = SP.getString(this, "custom_platform_env", "0")
        if (!TextUtils.isEmpty(appId)) {

            val config = AppConfig(
                appId,
                appPackage,
                appName,
                env
            )
            AppConfigHistory.saveConfig(this, config)
        }
    }

    private fun showApplyConfigDialog(config: AppConfig) {
        // The label falls back to the app id when the saved name is empty, for example for entries
        // made with only an id.
        val appName = if (config.appName.isNotEmpty()) config.appName else config.appId
        val request = BasicDialogRequest(this)
        request.setMessage("确定使用历史记录：\n APP ID: $appName 的配置？")
        request.setPositiveText("确定")
        request.setNegativeText("取消")
        request.setPositiveOnClicked {
            // The keys are written before the restart, so saveCurrentConfig inside
            // restartApplication records the chosen entry again as the current config.
            SP.saveString(this, "custom_app_id", config.appId)
            SP.saveString(this, "custom_app_package", config.packageName)
            SP.saveString(this, "custom_app_name", config.appName)
            SP.saveString(this, "custom_platform_env", config.env)
            request.window?.decorView?.postDelayed({
                restartApplication()
            }, 500)
        }

        request.setNegativeOnClicked {
            request.dismiss()
        }
        request.show()
    }

    private fun restoreConfigure() {
        SP.saveString(this, "custom_app_id", "")
        SP.saveString(this, "custom_app_package", "")
        SP.saveString(this, "custom_app_name", "")
        SP.saveString(this, "custom_platform_env", "")
        // The push key is cleared here, although none of the fill or history paths set it.
        SP.saveString(this, "custom_platform_push", "")
        window?.decorView?.postDelayed({
            restartApplication()
        }, 500)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }
    }

    /**
     * Back is consumed by returning true, so the activity does not finish normally. The process is
     * restarted instead, 500 ms later.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            window?.decorView?.postDelayed({
                restartApplication()
            }, 500)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Writes fixed production values with env "0" and saves a history entry labelled "ICAM_PRD".
     * The restart then calls saveCurrentConfig, which saves another AppConfig built from SP, whose
     * name is "正式环境".
     */
    private fun fillProd() {
        val request = BasicDialogRequest(this)
        request.setMessage("确定使用 YOUR_PROD_APP_ID（正式）？")
        request.setPositiveText("确定")
        request.setNegativeText("算了")
        request.setPositiveOnClicked {
            SP.saveString(this, "custom_app_id", "YOUR_PROD_APP_ID")
            SP.saveString(this, "custom_app_package", "com.brirolin365.icam365")
            SP.saveString(this, "custom_app_name", "正式环境")
            SP.saveString(this, "custom_platform_env", "0")
            AppConfigHistory.saveConfig(
                this,
                AppConfig("YOUR_PROD_APP_ID", "com.brirolin365.icam365", "ICAM_PRD", "0")
            )
            request.window?.decorView?.postDelayed({
                restartApplication()
            }, 500)
        }

        request.setNegativeOnClicked {
            request.dismiss()
        }
        request.show()
    }

    /**
     * Same flow as fillProd, but with env "2" and the label "ICAM_TEST"; the SP name is "测试环境".
     */
    private fun fillTest() {
        val request = BasicDialogRequest(this)
        request.setMessage("确定使用 YOUR_TEST_APP_ID（测试）？")
        request.setPositiveText("确定")
        request.setNegativeText("算了")
        request.setPositiveOnClicked {
            SP.saveString(this, "custom_app_id", "YOUR_TEST_APP_ID")
            SP.saveString(this, "custom_app_package", "com.brirolin365.icam365")
            SP.saveString(this, "custom_app_name", "测试环境")
            SP.saveString(this, "custom_platform_env", "2")
            AppConfigHistory.saveConfig(
                this,
                AppConfig("YOUR_TEST_APP_ID", "com.brirolin365.icam365", "ICAM_TEST", "2")
            )
            request.window?.decorView?.postDelayed({
                restartApplication()
            }, 500)
        }
        request.setNegativeOnClicked {
            request.dismiss()
        }
        request.show()
    }

    /**
     * The order matters: history is saved before anything else because exitProcess ends the
     * process and nothing after it runs.
     */
    private fun restartApplication() {
        // 保存当前配置（确保最新配置被记录）
        saveCurrentConfig()

        // 1. 构造启动应用的意图
        val intent = packageManager.getLaunchIntentForPackage(application.packageName)
        // Request code 0 identifies the PendingIntent. FLAG_IMMUTABLE states mutability
        // explicitly, which newer Android targets require.
        val restartIntent = PendingIntent.getActivity(
            applicationContext, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // 2. 500ms 后重新启动应用
        val mgr: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm is held by the system AlarmManager, so it outlives this process. RTC uses
        // wall-clock time and does not wake a sleeping device.
        mgr.set(
            AlarmManager.RTC,
            System.currentTimeMillis() + 500,
            restartIntent
        )

        // 3. 彻底关闭当前进程
        exitProcess(0)
    }
}
