package dev.beldemex.stayfocus

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test helpers: the screen's texts, taps on a text's clickable ancestor, and running the main looper. */
object Screens {
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    fun tap(activity: Activity, text: String) {
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("No \"$text\" in ${texts(activity)}")
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for up to ten seconds of real time. */
    fun await(done: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (!done()) {
            if (System.nanoTime() > end) throw AssertionError("Timed out")
            idle()
            Thread.sleep(20)
        }
    }
}
