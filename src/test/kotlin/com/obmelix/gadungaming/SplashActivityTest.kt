/*
 * Launches SplashActivity through Start.launch against a ConfigHost. The host serves either the
 * checked-in stubs/host folder or a temporary folder that serve fills with a given config body or
 * leaves empty. Tests then check what the load left: AppState against the config or Config's
 * defaults, the status text for each failure, the splash art, the update dialog and the hand-off
 * to MainActivity. appState() lists AppState in the same order as both expected lists.
 */
package com.obmelix.gadungaming

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val stubConfig = JSONObject(File("stubs/host/app/config.json").readText())
    private var host: ConfigHost? = null

    @After
    fun stopHost() {
        host?.stop()
        // Clearing it means a later call, from serve or @After, only stops a server that is still
        // running.
        host = null
    }

    /** Starts the stand-in on a folder of its own, serving [config] as app/config.json, or no file. */
    private fun serve(config: String?) {
        stopHost()
        // A fresh folder is made for each call; with a null config nothing is written, so
        // app/config.json answers 404.
        val root = Files.createTempDirectory("host").toFile()
        config?.let { File(root, "app").apply { mkdirs() }.resolve("config.json").writeText(it) }
        host = ConfigHost(root).start()
    }

    private fun launchOnStubHost(): Activity {
        host = ConfigHost(File("stubs/host")).start()
        return Start.launch()
    }

    /**
     * Typing the list as Any lets a non-String field compare with whatever JSONObject.get returns.
     */
    private fun appState() = listOf<Any>(AppState.mainUrl, AppState.link1, AppState.link2, AppState.link3,
        AppState.label1, AppState.label2, AppState.label3, AppState.liveChatUrl, AppState.whatsappNumber,
        AppState.telegramUrl, AppState.iconLink, AppState.iconLiveChat, AppState.iconWhatsapp,
        AppState.iconTelegram, AppState.splashBg, AppState.splashGif, AppState.latestVersion, AppState.apkUrl)

    private fun status(splash: Activity) = splash.findViewById<TextView>(R.id.tvStatus).text.toString()

    private fun assertWentToMain(splash: Activity) {
        // nextStartedActivity takes the most recent intent first, so in the update case
        // MainActivity's intent comes out before the download's.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun everyKeyOfTheConfigHostReachesAppState() {
        val splash = launchOnStubHost()
        assertEquals("Berhasil memuat data", status(splash))
        val keys = listOf("main_url", "link1", "link2", "link3", "label1", "label2", "label3", "live_chat_url",
            "whatsapp_number", "telegram_url", "icon_link", "icon_livechat", "icon_whatsapp", "icon_telegram",
            "splash_bg", "splash_gif", "latest_version", "apk_url")
        // get throws on an absent key, so the config must hold all eighteen keys.
        assertEquals(keys.map { stubConfig.get(it) }, appState())
    }

    @Test
    fun splashArtIsDrawnAndTheSpinnerHides() {
        val splash = launchOnStubHost()
        val background = splash.findViewById<ImageView>(R.id.ivBackground)
        val gif = splash.findViewById<ImageView>(R.id.ivGif)
        // The art arrives through Glide on the main looper, and the spinner is checked only once
        // both images are in.
        assertTrue(Start.idleUntil { background.drawable is BitmapDrawable && gif.drawable is GifDrawable })
        assertEquals(View.GONE, splash.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun newerVersionOffersTheUpdate() {
        val splash = launchOnStubHost()
        // The checked-in config brings up the update dialog, and its appearance is what made
        // launch return.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Update Tersedia", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The positive button starts the apk_url download and then moves on to MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Start.idleUntil { splash.isFinishing }
        assertWentToMain(splash)
        val download = shadowOf(splash).nextStartedActivity // started before MainActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(stubConfig.getString("apk_url"), download.dataString)

        val later = Start.launch()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Start.idleUntil { later.isFinishing }
        assertWentToMain(later)
    }

    @Test
    fun recreatedSplashDropsTheOldLoad() {
        // No server runs here: the socket accepts connections on 443 but never answers, so the
        // first splash's load hangs until the activity is recreated and the socket is closed.
        val held = ServerSocket(443, 50, InetAddress.getByName("127.0.0.1")) // takes connections, answers none
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val old = controller.get()
        val splash = controller.recreate().get()
        held.close()
        assertTrue(Start.idleUntil { splash.isFinishing || ShadowDialog.getLatestDialog() != null })
        // A false result means ten seconds passed with the old screen's status unchanged, so the
        // dropped load never wrote to it.
        assertFalse(Start.idleUntil { status(old) != "Memuat data..." })
    }

    @Test
    fun missingKeysTakeTheirConfigDefaults() {
        // An empty object still parses, so the status reports success while every field takes its
        // default.
        serve("{}")
        val splash = Start.launch()
        assertEquals("Berhasil memuat data", status(splash))
        assertEquals(listOf<Any>(Config.DEFAULT_MAIN_URL, Config.DEFAULT_LINK_1, Config.DEFAULT_LINK_2,
            Config.DEFAULT_LINK_3, Config.DEFAULT_LABEL_1, Config.DEFAULT_LABEL_2, Config.DEFAULT_LABEL_3,
            Config.DEFAULT_LIVE_CHAT_URL, Config.DEFAULT_WHATSAPP_NUMBER, Config.DEFAULT_TELEGRAM_URL,
            Config.DEFAULT_ICON_LINK, Config.DEFAULT_ICON_LIVECHAT, Config.DEFAULT_ICON_WHATSAPP,
            Config.DEFAULT_ICON_TELEGRAM, Config.DEFAULT_SPLASH_BG, Config.DEFAULT_SPLASH_GIF,
            Config.DEFAULT_LATEST_VERSION, Config.DEFAULT_APK_URL), appState())
        // No splash art: nothing is loaded and the spinner stays; the same version goes straight on.
        assertNull(splash.findViewById<ImageView>(R.id.ivBackground).drawable)
        assertNull(splash.findViewById<ImageView>(R.id.ivGif).drawable)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.progressBar).visibility)
        assertWentToMain(splash)
    }

    @Test
    fun hostDownOrBadBodyKeepsAppState() {
        val before = appState()
        // Here no server listens, serve(null) answers 404, and "not json" fails to parse. The
        // first two cases share one status, the third has its own, and none of them changes
        // AppState.
        assertEquals("Tidak ada internet, pakai default", status(Start.launch()))
        serve(null)
        assertEquals("Tidak ada internet, pakai default", status(Start.launch()))
        serve("not json")
        assertEquals("Gagal membaca data, pakai default", status(Start.launch()))
        assertEquals(before, appState())
    }
}
