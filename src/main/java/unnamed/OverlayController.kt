/*
 * Keeps at most one full-screen overlay window, added through the accessibility service's
 * WindowManager as TYPE_ACCESSIBILITY_OVERLAY, which needs no separate overlay permission. show
 * builds the views on first use and after that only changes their title. hide removes the window
 * and clears every field, so the next show builds the window again. Both methods work on views, so
 * they must run on the main thread.
 */
package unnamed

import android.accessibilityservice.AccessibilityService
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** The full-screen accessibility overlay over a blocked app or site, with a way back home. */
class OverlayController(private val service: AccessibilityService) {
    /**
     * Together with the title text, shownPackage decides whether a repeated show does nothing.
     */
    @JvmField var shownPackage: String? = null
    private var overlay: LinearLayout? = null
    private var title: TextView? = null

    /** Shows the overlay naming [name]; raising it (not updating it in place) counts one block. */
    fun show(name: String, packageName: String) {
        val message = "$name is blocked during your focus session."
        if (overlay == null) {
            val heading = TextView(service).apply {
                setTextColor(Color.WHITE)
                textSize = 22f
                gravity = Gravity.CENTER
            }
            val home = Button(service).apply {
                text = "Back to home"
                setOnClickListener { service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME) }
            }
            val layout = LinearLayout(service).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(0xFF101413.toInt())
                setPadding(48, 48, 48, 48)
                addView(heading)
                addView(home)
            }
            service.getSystemService(WindowManager::class.java)!!.addView(layout, WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE))
            overlay = layout
            title = heading
        } else if (title!!.text == message && shownPackage == packageName) {
            return
        }
        title!!.text = message
        shownPackage = packageName
        Store.countBlocked()
    }

    fun hide() {
        // With no overlay, removeView is skipped and only the fields are reset.
        overlay?.let { service.getSystemService(WindowManager::class.java)!!.removeView(it) }
        overlay = null
        title = null
        shownPackage = null
    }
}
