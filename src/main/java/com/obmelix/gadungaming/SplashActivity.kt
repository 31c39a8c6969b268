/*
 * Shows a splash screen while a JSON config is fetched over HTTP. The parsed values are copied
 * into AppState, with Config defaults for any key that is missing. After that the splash images
 * are loaded and the code either asks the user to update or opens MainActivity. Everything runs in
 * one coroutine on MainScope: the fetch moves to an IO thread, and the UI work resumes on the main
 * thread. AppState is written before loadImages and checkForUpdate, because both of them read it.
 */
package com.obmelix.gadungaming

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

import com.bumptech.glide.Glide

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    private lateinit var ivBackground: ImageView
    private lateinit var ivGif: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvStatus: TextView
    /**
     * Cancelled in onDestroy, so no launched work outlives the activity.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the splash layout inside the system bars instead of drawing behind them.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        ivBackground = findViewById(R.id.ivBackground)
        ivGif        = findViewById(R.id.ivGif)
        progressBar  = findViewById(R.id.progressBar)
        tvStatus     = findViewById(R.id.tvStatus)

        // The views must be bound first, because loading writes to tvStatus right away.
        loadConfigAndProceed()
    }

    // A destroyed splash (rotated or recreated) drops its load, so only the new one hands on.
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun loadConfigAndProceed() {
        tvStatus.text = "Memuat data..."

        scope.launch {
            // The network call runs on the IO dispatcher, since blocking the main thread with it
            // would fail. The coroutine then resumes here on the main thread.
            val config = withContext(Dispatchers.IO) { fetchConfigFromServer() }

            // When the config can't be fetched or parsed, AppState keeps its defaults
            if (config != null) {
                try {
                    // Only this constructor can throw, for text that is not a JSON object, because
                    // the opt calls return fallbacks instead. So AppState is either fully updated
                    // or left untouched.
                    val json = JSONObject(config)

                    AppState.mainUrl        = json.optString("main_url", Config.DEFAULT_MAIN_URL)
                    AppState.link1          = json.optString("link1", Config.DEFAULT_LINK_1)
                    AppState.link2          = json.optString("link2", Config.DEFAULT_LINK_2)
                    AppState.link3          = json.optString("link3", Config.DEFAULT_LINK_3)
                    AppState.label1         = json.optString("label1", Config.DEFAULT_LABEL_1)
                    AppState.label2         = json.optString("label2", Config.DEFAULT_LABEL_2)
                    AppState.label3         = json.optString("label3", Config.DEFAULT_LABEL_3)
                    AppState.liveChatUrl    = json.optString("live_chat_url", Config.DEFAULT_LIVE_CHAT_URL)
                    AppState.whatsappNumber = json.optString("whatsapp_number", Config.DEFAULT_WHATSAPP_NUMBER)
                    AppState.telegramUrl    = json.optString("telegram_url", Config.DEFAULT_TELEGRAM_URL)
                    AppState.iconLink       = json.optString("icon_link", Config.DEFAULT_ICON_LINK)
                    AppState.iconLiveChat   = json.optString("icon_livechat", Config.DEFAULT_ICON_LIVECHAT)
                    AppState.iconWhatsapp   = json.optString("icon_whatsapp", Config.DEFAULT_ICON_WHATSAPP)
                    AppState.iconTelegram   = json.optString("icon_telegram", Config.DEFAULT_ICON_TELEGRAM)
                    AppState.splashBg       = json.optString("splash_bg", Config.DEFAULT_SPLASH_BG)
                    AppState.splashGif      = json.optString("splash_gif", Config.DEFAULT_SPLASH_GIF)
                    // Compared against the installed version code in checkForUpdate.
                    AppState.latestVersion  = json.optInt("latest_version", Config.DEFAULT_LATEST_VERSION)
                    AppState.apkUrl         = json.optString("apk_url", Config.DEFAULT_APK_URL)

                    tvStatus.text = "Berhasil memuat data"

                } catch (e: Exception) {
                    tvStatus.text = "Gagal membaca data, pakai default"
                }
            } else {
                tvStatus.text = "Tidak ada internet, pakai default"
            }

            // Reached on success, parse failure and no connection alike, so these always run with
            // whatever AppState holds.
            loadImages()
            checkForUpdate()
        }
    }

    private fun fetchConfigFromServer(): String? {
        return try {
            val url = URL(Config.CONFIG_URL)
            val conn = url.openConnection() as HttpURLConnection
            // The connect and each read wait at most 8000 ms before throwing, which ends as null
            // below.
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.requestMethod = "GET"

            // Any status other than 200 gives null, and the caller then keeps the defaults.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } else {
                null
            }
        } catch (e: Exception) {
            // A bad URL, a timeout or a missing network all collapse into null, which the caller
            // reports as no internet.
            null
        }
    }

    private fun loadImages() {
        // An empty URL skips loading, and the layout's own background stays.
        if (AppState.splashBg.isNotEmpty()) {
            Glide.with(this)
                .load(AppState.splashBg)
                .into(ivBackground)
        }
        if (AppState.splashGif.isNotEmpty()) {
            // The progress bar is hidden only when a GIF replaces it.
            progressBar.visibility = View.GONE
            Glide.with(this)
                .asGif()
                .load(AppState.splashGif)
                .into(ivGif)
        }
    }

    private fun checkForUpdate() {
        val currentVersion = try {
            // The long version code is narrowed to Int. If the lookup fails, the installed version
            // counts as 1.
            packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        } catch (e: Exception) {
            1
        }

        // Example: latestVersion 5 against installed 3, with a non-empty apkUrl, shows the dialog.
        // Equal versions, or an empty apkUrl, go straight on.
        if (AppState.latestVersion > currentVersion && AppState.apkUrl.isNotEmpty()) {
            showUpdateDialog()
        } else {
            goToMainActivity()
        }
    }

    private fun showUpdateDialog() {
        // The dialog can't be cancelled, so the user must choose a button, and both buttons lead
        // to MainActivity.
        AlertDialog.Builder(this)
            .setTitle("Update Tersedia")
            .setMessage("Ada versi terbaru aplikasi. Silakan update untuk pengalaman terbaik.")
            .setCancelable(false)
            .setPositiveButton("Update Sekarang") { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppState.apkUrl))
                // Hands the APK URL to whichever app handles viewing it, then continues into the
                // app without waiting.
                startActivity(intent)
                goToMainActivity()
            }
            .setNegativeButton("Nanti") { _, _ ->
                goToMainActivity()
            }
            .show()
    }

    private fun goToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
