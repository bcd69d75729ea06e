/*
 * Lists the HTTP requests recorded by HttpLoggingInterceptor and opens the detail screen for the
 * tapped one. onCreate copies the recorded requests once. From that copy, refreshDisplayList
 * rebuilds two parallel lists: the summary strings the adapter shows, and the matching request
 * objects. Both lists keep the same order, so a row position indexes both. Filtering by URL
 * substring runs at once from the search button, and 500 ms after the last edit from the text
 * field.
 */
package com.brirolin.core.trouble.shooting.http

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor
import com.brirolin.core.backend.service.interceptor.InterceptRequest
import com.brirolin.core.trouble.shooting.R
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant

class DebuggingHttpListActivity : AppCompatActivity() {
    private lateinit var consoleListView: ListView
    private lateinit var searchEditText: EditText
    private lateinit var searchBtn: View
    private var consoleAdapter: ArrayAdapter<String>? = null

    /**
     * Snapshot taken in onCreate; requests recorded later do not show until the activity is
     * created again.
     */
    private val fullRequests = arrayListOf<InterceptRequest>()
    private val filteredRequests = arrayListOf<InterceptRequest>()

    private val editTextHandler = Handler(Looper.getMainLooper())

    /**
     * Backing list handed to the adapter; refreshDisplayList clears and refills it in place rather
     * than replacing it.
     */
    val entry = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_http_list)

        consoleListView = findViewById(R.id.console_list_view)
        searchEditText = findViewById(R.id.search_edit)
        searchBtn = findViewById(R.id.search)

        supportActionBar?.hide()
        val sdkInt = Build.VERSION.SDK_INT
        var flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.statusBarColor = Color.TRANSPARENT

        window.decorView.systemUiVisibility = flags

        if (sdkInt >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        for (request in HttpLoggingInterceptor.interceptRequests) {
            fullRequests.add(request)
        }

        // Runs before the adapter exists, so the notify call is skipped; the adapter is then built
        // over the already filled entry list.
        refreshDisplayList("")

        consoleAdapter =
            DebuggingAssistant.ColorAlternatingArrayAdapter(
                this,
                R.layout.view_assistant_http_entry_item,
                R.id.text_view_item,
                entry,
                true
            )

        searchBtn.setOnClickListener {
            // The button trims the query, while the text watcher below passes it untrimmed, so
            // leading or trailing spaces only change the result of the live search.
            val key = searchEditText.text.trim()
            refreshDisplayList(key.toString())
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val key = s.toString()
                // Cancelling pending runs debounces typing: entering "abc" quickly schedules three
                // refreshes, but only the one for "abc" survives, firing 500 ms after the last
                // key.
                editTextHandler.removeCallbacksAndMessages(null)
                editTextHandler.postDelayed({
                    refreshDisplayList(key)
                }, 500)
            }
        })

        consoleListView.adapter = consoleAdapter
        // Position is valid for filteredRequests because each row in entry was added together with
        // its request in the same loop.
        consoleListView.setOnItemClickListener { parent, view, position, id ->
            val request = filteredRequests[position]
            val title = "${request.time}\n\n${request.url}\n\n${request.method}"

            var dt = "请求头: \n${request.header}\n"
            dt += "\n请求体: \n${request.params}\n"
            dt += "\n响应码: ${request.responseCode}\n"
            dt += "\n响应内容: \n${request.responseContent}\n\n"

            val intent = Intent(this, DebuggingHttpDetailActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("detail", dt)
            // Passes the cURL text that the detail screen copies to the clipboard and renders as a
            // QR code.
            intent.putExtra("curl", request.cURL)
            startActivity(intent)
        }
    }

    private fun refreshDisplayList(keyword: String) {
        entry.clear()
        filteredRequests.clear()
        for (request in fullRequests) {
            // An empty keyword keeps every request; otherwise the keyword must be a case-sensitive
            // substring of the URL.
            if (TextUtils.isEmpty(keyword) || request.url.contains(keyword)) {
                entry.add("${request.time}\n\n${request.method}   状态码 ${request.responseCode}\n${request.url}")
                filteredRequests.add(request)
            }
        }
        consoleAdapter?.notifyDataSetChanged()
    }

    class ColorAlternatingArrayAdapter(
        context: Context,
        private val resource: Int,
        private val textViewResourceId: Int,
        private val items: MutableList<String>
    ) : ArrayAdapter<String>(context, resource, textViewResourceId, items) {
        private val infoColor = Color.parseColor("#02EA0D")
        private val noticeColor = Color.parseColor("#F9A825")
        private val debugColor = Color.parseColor("#DAD5CE")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val textView = view.findViewById<View>(textViewResourceId) as TextView
            return view
        }
    }
}
