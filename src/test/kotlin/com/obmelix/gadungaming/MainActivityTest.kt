/*
 * Checks MainActivity under Robolectric with AppState filled, before each test, from the JSON in
 * stubs/host/app/config.json. Each test builds the activity and drives it through its views, its
 * WebView clients, the link dialog and the back dispatcher. It then reads the results from
 * Robolectric shadows: the last loaded URL, the next started intent and the latest dialog. Several
 * tests then blank one AppState value to check that the empty case loads or opens nothing. Only
 * the icon tests start a ConfigHost, and stopHost ends it.
 */
package com.obmelix.gadungaming

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The path is relative to the working directory, and it is the same file that ConfigHost
     * serves from stubs/host.
     */
    private val stub = JSONObject(File("stubs/host/app/config.json").readText())
    private var host: ConfigHost? = null

    /** AppState as the splash leaves it after reading the stand-in's config.json. */
    @Before
    fun configLoaded() {
        // getString throws JSONException on an absent key, so the file must hold all ten of these;
        // the icon fields are set by the icon tests themselves.
        AppState.mainUrl = stub.getString("main_url")
        AppState.link1 = stub.getString("link1")
        AppState.link2 = stub.getString("link2")
        AppState.link3 = stub.getString("link3")
        AppState.label1 = stub.getString("label1")
        AppState.label2 = stub.getString("label2")
        AppState.label3 = stub.getString("label3")
        AppState.liveChatUrl = stub.getString("live_chat_url")
        AppState.whatsappNumber = stub.getString("whatsapp_number")
        AppState.telegramUrl = stub.getString("telegram_url")
    }

    @After
    fun stopHost() {
        host?.stop()
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * This is null when loadUrl was never called, which is what the empty main URL case expects.
     */
    private fun loadedUrl(main: MainActivity) = shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /** Taps a bar item and returns the intent it started, if any. */
    private fun tap(main: MainActivity, item: Int): Intent? {
        main.findViewById<View>(item).performClick()
        // Robolectric removes the returned intent from its list and gives null when the click
        // started nothing.
        return shadowOf(main).nextStartedActivity
    }

    private fun assertOpens(url: String, intent: Intent?) {
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun mainPageLoadsWithProgress() {
        val main = start()
        val webView = main.findViewById<WebView>(R.id.webView)
        val progress = main.findViewById<View>(R.id.progressBar)
        assertEquals(AppState.mainUrl, loadedUrl(main))
        // Robolectric's WebView loads no page and calls no client, so the test calls them itself.
        webView.webChromeClient!!.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        webView.webViewClient.onPageFinished(webView, AppState.mainUrl)
        assertEquals(View.GONE, progress.visibility)

        AppState.mainUrl = ""
        assertNull(loadedUrl(start()))
    }

    @Test
    fun linkMenuLoadsTheChosenLink() {
        val main = start()
        main.findViewById<View>(R.id.navLink).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Pilih Link", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        val items = dialog.listView.adapter
        assertEquals(listOf(AppState.label1, AppState.label2, AppState.label3), (0 until items.count).map { items.getItem(it) })
        // Position 1 is the second entry, so link2 must load.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(AppState.link2, loadedUrl(main))

        // Blanking link3 and then choosing the third entry must leave the page at link2.
        AppState.link3 = ""
        main.findViewById<View>(R.id.navLink).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals(AppState.link2, loadedUrl(main))
    }

    @Test
    fun liveChatOpensInAnotherApp() {
        // Live chat leaves the app as an ACTION_VIEW intent instead of loading in the WebView; a
        // blank URL starts nothing.
        assertOpens(AppState.liveChatUrl, tap(start(), R.id.navLiveChat))
        AppState.liveChatUrl = ""
        assertNull(tap(start(), R.id.navLiveChat))
    }

    @Test
    fun whatsappOpensTheNumber() {
        assertOpens("https://wa.me/" + AppState.whatsappNumber, tap(start(), R.id.navWhatsapp))
        AppState.whatsappNumber = ""
        assertNull(tap(start(), R.id.navWhatsapp))
    }

    @Test
    fun telegramOpens() {
        assertOpens(AppState.telegramUrl, tap(start(), R.id.navTelegram))
    }

    @Test
    fun barIconsAreDrawnFromTheirSvgs() {
        // The icon_ keys name SVGs in the served folder. idleUntil runs the main looper until all
        // four ImageViews hold a PictureDrawable, or returns false after 10 s.
        host = ConfigHost(File("stubs/host")).start()
        AppState.iconLink = stub.getString("icon_link")
        AppState.iconLiveChat = stub.getString("icon_livechat")
        AppState.iconWhatsapp = stub.getString("icon_whatsapp")
        AppState.iconTelegram = stub.getString("icon_telegram")
        val main = start()
        val icons = listOf(R.id.iconLink, R.id.iconLiveChat, R.id.iconWhatsapp, R.id.iconTelegram)
            .map { main.findViewById<ImageView>(it) }
        assertTrue(Start.idleUntil { icons.all { it.drawable is PictureDrawable } })
    }

    @Test
    fun failedOrBrokenIconKeepsThePlaceholder() {
        host = ConfigHost(File("stubs/host")).start()
        // missing.svg is absent from the folder, so ConfigHost answers 404; config.json is served
        // but is no SVG. The Telegram icon shows that loading has run.
        AppState.iconLink = "https://config-host.example/app/missing.svg"
        AppState.iconLiveChat = "https://config-host.example/app/config.json"
        AppState.iconTelegram = stub.getString("icon_telegram")
        val main = start()
        assertTrue(Start.idleUntil { main.findViewById<ImageView>(R.id.iconTelegram).drawable is PictureDrawable })
        // This gives the two failing loads time to end before their ColorDrawable placeholders are
        // checked.
        Thread.sleep(500)
        Start.idleUntil { true }
        assertTrue(main.findViewById<ImageView>(R.id.iconLink).drawable is ColorDrawable)
        assertTrue(main.findViewById<ImageView>(R.id.iconLiveChat).drawable is ColorDrawable)
    }

    @Test
    fun backGoesThroughHistoryThenLeaves() {
        val main = start()
        val webView = shadowOf(main.findViewById<WebView>(R.id.webView))
        // The page engine's part: each page it shows enters the history.
        webView.pushEntryToHistory(AppState.mainUrl)
        webView.pushEntryToHistory(AppState.link1)
        // With two entries, the first press calls goBack and the activity stays. The history then
        // sits at its first entry, so the second press finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)

        // Shown again later, back still goes through the page's history first.
        webView.pushEntryToHistory(AppState.link2)
        main.onBackPressedDispatcher.onBackPressed()
        // The count going from 1 to 2 shows that back went into the WebView again.
        assertEquals(2, webView.goBackInvocations)
    }
}
