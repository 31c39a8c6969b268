/*
 * Hosts a WebView that shows AppState.mainUrl, with four bottom-bar items: one opens a dialog that
 * loads one of three links into the same WebView, and the others hand the live chat, WhatsApp and
 * Telegram URLs to other apps through ACTION_VIEW. Each bar icon is fetched as SVG text on the IO
 * dispatcher, then parsed and set on the main thread, inside a MainScope that onDestroy cancels.
 * Back presses step through WebView history before falling back to the default behaviour.
 */
package com.obmelix.gadungaming

import android.content.Intent
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.caverock.androidsvg.SVG
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var webView      : WebView
    private lateinit var progressBar  : ProgressBar
    private lateinit var navLink      : LinearLayout
    private lateinit var navLiveChat  : LinearLayout
    private lateinit var navWhatsapp  : LinearLayout
    private lateinit var navTelegram  : LinearLayout
    private lateinit var iconLink     : ImageView
    private lateinit var iconLiveChat : ImageView
    private lateinit var iconWhatsapp : ImageView
    private lateinit var iconTelegram : ImageView
    /**
     * MainScope uses the main dispatcher, so code after withContext resumes on the UI thread,
     * where touching views is allowed.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Layout tidak digambar di belakang status bar dan navigation bar
        WindowCompat.setDecorFitsSystemWindows(window, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView      = findViewById(R.id.webView)
        progressBar  = findViewById(R.id.progressBar)
        navLink      = findViewById(R.id.navLink)
        navLiveChat  = findViewById(R.id.navLiveChat)
        navWhatsapp  = findViewById(R.id.navWhatsapp)
        navTelegram  = findViewById(R.id.navTelegram)
        iconLink     = findViewById(R.id.iconLink)
        iconLiveChat = findViewById(R.id.iconLiveChat)
        iconWhatsapp = findViewById(R.id.iconWhatsapp)
        iconTelegram = findViewById(R.id.iconTelegram)

        // setupWebView runs before loadUrl so the first page already loads with JavaScript and DOM
        // storage on and with the progress callbacks attached.
        setupWebView()
        loadAllIcons()
        // With the default empty mainUrl, nothing is loaded and the WebView stays blank.
        loadUrl(AppState.mainUrl)

        navLink.setOnClickListener     { showLinkOptions() }
        navLiveChat.setOnClickListener { openExternal(AppState.liveChatUrl) }
        navWhatsapp.setOnClickListener { openWhatsapp() }
        navTelegram.setOnClickListener { openExternal(AppState.telegramUrl) }

        // Handle tombol back
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    // The callback is disabled first, or onBackPressed would call this same
                    // callback again. It is enabled again afterwards, so later back presses still
                    // go through WebView history.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    // Icon downloads still running stop with the activity.
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled    = true
            domStorageEnabled    = true
            loadWithOverviewMode = true
            useWideViewPort      = true
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This hides the bar whatever the last progress value was, so either this callback
                // or a report of 100 ends the loading state.
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // For example, a report of 40 shows the bar filled to 40; a report of 100 hides
                // it.
                if (newProgress < 100) {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress   = newProgress
                } else {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun loadUrl(url: String) {
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    private fun showLinkOptions() {
        // labels and urls share positions, so which = 1 shows label2's choice and loads link2; an
        // empty link makes that choice do nothing, because loadUrl skips empty strings.
        val labels = arrayOf(AppState.label1, AppState.label2, AppState.label3)
        val urls   = arrayOf(AppState.link1, AppState.link2, AppState.link3)
        AlertDialog.Builder(this)
            .setTitle("Pilih Link")
            .setItems(labels) { _, which -> loadUrl(urls[which]) }
            .show()
    }

    private fun openExternal(url: String) {
        if (url.isEmpty()) return
        // Any exception, such as ActivityNotFoundException when no installed app handles the URL,
        // is swallowed, so the tap simply has no effect.
        try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (_: Exception) {}
    }

    private fun openWhatsapp() {
        val number = AppState.whatsappNumber
        if (number.isEmpty()) return
        // The number is placed in the wa.me path exactly as stored, so it has to be digits only,
        // with no plus sign or spaces.
        openExternal("https://wa.me/$number")
    }

    // ── Load SVG icon dari URL ke ImageView ────────────────

    private fun loadAllIcons() {
        loadSvgIcon(AppState.iconLink,     iconLink)
        loadSvgIcon(AppState.iconLiveChat, iconLiveChat)
        loadSvgIcon(AppState.iconWhatsapp, iconWhatsapp)
        loadSvgIcon(AppState.iconTelegram, iconTelegram)
    }

    private fun loadSvgIcon(url: String, imageView: ImageView) {
        if (url.isEmpty()) return
        // The icon is drawn through a Picture, and older Android versions cannot draw Pictures
        // under hardware acceleration, so this view gets a software layer.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        scope.launch {
            // A null result from a failed download leaves the icon unchanged.
            val svgString = withContext(Dispatchers.IO) { fetchText(url) }
            if (svgString != null) {
                try {
                    val svg     = SVG.getFromString(svgString)
                    val picture = svg.renderToPicture()
                    // This runs on the main thread, because withContext has already returned
                    // there.
                    imageView.setImageDrawable(PictureDrawable(picture))
                } catch (_: Exception) {
                    // SVG rusak atau tidak support, icon tidak ditampilkan
                }
            }
        }
    }

    /**
     * Returns the response body only for HTTP 200. Any other status, a timeout after 8000 ms on
     * connect or read, a malformed URL or an I/O error gives null, and the caller treats null as
     * no icon.
     */
    private fun fetchText(urlString: String): String? {
        return try {
            val conn        = URL(urlString).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout    = 8000
            conn.requestMethod  = "GET"
            if (conn.responseCode == HttpURLConnection.HTTP_OK)
                conn.inputStream.bufferedReader().use { it.readText() }
            else null
        } catch (_: Exception) { null }
    }
}
