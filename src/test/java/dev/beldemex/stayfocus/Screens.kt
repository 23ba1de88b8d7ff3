/*
 * Drives MainActivity under Robolectric: collects visible texts, clicks the nearest clickable
 * ancestor of a text, and runs the main looper once or until a condition holds. paired reaches the
 * paired main screen through FocusServer. stopSync cancels sync and drains the app scope, which
 * outlives each test.
 */
package dev.beldemex.stayfocus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.Job
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.FocusServer
import unnamed.SyncHelper
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Test helpers: pairing through the screen, the screen's texts, taps, and running the main looper. */
object Screens {
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree from
     * the lists the tests compare.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Ignores visibility, unlike texts. The first exact match found depth-first wins.
     */
    fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    fun tap(activity: Activity, text: String) {
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("No \"$text\" in ${texts(activity)}")
        // A composed button's text view is not clickable itself, because the Click modifier sits
        // on an enclosing row, so this climbs to it.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for up to ten seconds of real time. */
    fun await(done: () -> Boolean) {
        // Uses real time because sync runs off the main thread. Each round idles the looper and
        // then sleeps 20 ms.
        val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (!done()) {
            if (System.nanoTime() > end) throw AssertionError("Timed out")
            idle()
            Thread.sleep(20)
        }
    }

    /** Connect, the stand-in's browser page, then its link: MainActivity paired and showing the main content. */
    fun paired(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        tap(activity, "Connect")
        val page = URL(shadowOf(activity).nextStartedActivity.dataString).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        // With redirects off, the page's Location header is returned instead of followed. It is
        // then delivered to the activity as a VIEW intent, as a browser opening that link would.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))))
        await { "Social media" in texts(activity) }
        return controller
    }

    /**
     * Ends the sync job and waits for every task of the app scope, which outlives a test in the shared sandbox, so that
     * no sync a test caused lands in the next one. Ending the server's streams lets a blocked stream read return.
     */
    fun stopSync() {
        SyncHelper.job?.cancel()
        FocusServer.reset()
        await { App.appScope.coroutineContext[Job]!!.children.none() }
    }
}
