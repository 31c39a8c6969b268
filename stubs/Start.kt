// Stand-in for the Android host (the app's users start it on a phone): starts the config-host
// stand-in, launches the app through its manifest's launcher intent under Robolectric, follows it
// into MainActivity and prints what the screens show. Run: mvn -q test-compile exec:exec@start
package com.obmelix.gadungaming

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val host = ConfigHost(File("stubs/host")).start()
        try {
            val splash = launch()
            println("Splash: " + splash.findViewById<TextView>(R.id.tvStatus).text)
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.let {
                println("Dialog: " + it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
                println("Tapped: " + it.getButton(AlertDialog.BUTTON_NEGATIVE).apply { performClick() }.text)
                idleUntil { splash.isFinishing }
            }
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            println("WebView loads: " + shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            val bar = listOf(R.id.navLink, R.id.navLiveChat, R.id.navWhatsapp, R.id.navTelegram)
            println("Bar: " + bar.joinToString(" | ") { (main.findViewById<ViewGroup>(it).getChildAt(1) as TextView).text })
        } finally {
            host.stop()
        }
    }

    companion object {
        /** Starts the launcher activity as the phone would and runs the main looper until it hands on. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val shown = ShadowDialog.getLatestDialog()
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // A phone's launcher waits for nothing, and its main looper runs on its own. Here the
            // looper runs only inside idleUntil, and launch returns once the activity finishes or
            // a new dialog shows, or after 10 s.
            idleUntil { activity.isFinishing || ShadowDialog.getLatestDialog() !== shown }
            return activity
        }

        /** Runs the main looper, where Glide and Dispatchers.Main deliver, until [done] holds (10 s at most). */
        fun idleUntil(done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return true
                if (System.currentTimeMillis() > end) return false
                Thread.sleep(10)
            }
        }
    }
}
