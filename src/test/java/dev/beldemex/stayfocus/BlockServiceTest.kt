/*
 * Drives BlockService through Robolectric with accessibility events and reads back the message of
 * each overlay the service added to the window manager. It covers an app picked for a blocking
 * list, events that must leave the overlay in place and an app outside the rules. It also covers a
 * browser whose address-bar host is blocked or not. The last check reads the day's count kept by
 * Store.countBlocked.
 */
package dev.beldemex.stayfocus

import android.view.WindowManager

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.RuleSet
import unnamed.Store

@RunWith(RobolectricTestRunner::class)
class BlockServiceTest {
    /** The active window of a browser whose address bar shows [url]. */
    private class Browser(url: String) : AccessibilityNodeInfo() {
        /**
         * Only the Chrome address-bar id returns this text node; every other id lookup finds
         * nothing.
         */
        private val bar = AccessibilityNodeInfo().apply { text = url }
        override fun findAccessibilityNodeInfosByViewId(viewId: String) =
            if (viewId == "com.android.chrome:id/url_bar") listOf(bar) else emptyList()
    }

    @After fun tearDown() = Screens.stopSync()

    @Test
    fun overlayCoversPickedAppsAndBlockedSites() {
        // The pick is stored under the same list id the rules name, and that link is what makes
        // com.game.one blocked.
        Store.rules = RuleSet(active = true, block = listOf("facebook.com"), blocklistIds = listOf("bl-social"))
        Store.savePicks("bl-social", setOf("com.game.one"))
        val service = Robolectric.setupService(BlockService::class.java)
        service.onServiceConnected()
        val windows = shadowOf(service.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl
        fun event(pkg: String, type: Int = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED): List<String> {
            service.onAccessibilityEvent(AccessibilityEvent(type).apply { packageName = pkg })
            // Each overlay is a LinearLayout whose first child is the message TextView.
            return windows.views.map { ((it as LinearLayout).getChildAt(0) as TextView).text.toString() }
        }
        assertEquals(listOf("This app is blocked during your focus session."), event("com.game.one"))
        // A content change in the same blocked app keeps one overlay rather than adding a second.
        assertEquals(1, event("com.game.one", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED).size)
        // A system UI window on top leaves the overlay up.
        assertEquals(1, event("com.android.systemui").size)
        // Switching to an app outside the rules removes the overlay.
        assertEquals(emptyList<String>(), event("com.maps.go"))
        shadowOf(service).setRootInActiveWindow(Browser("https://M.Facebook.com/feed"))
        // The URL's host is lower-cased and the scheme and path dropped before matching and
        // display.
        assertEquals(listOf("m.facebook.com is blocked during your focus session."),
            event("com.android.chrome", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED))
        shadowOf(service).setRootInActiveWindow(Browser("www.wikipedia.org"))
        assertEquals(emptyList<String>(), event("com.android.chrome", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED))
        assertNull(service.overlay.shownPackage)
        val day = JSONObject(Store.prefs.getString("counts", "{}")!!)
        // The day's count is 2, although the overlay stayed up through three events in
        // com.game.one and also appeared for the site.
        assertEquals(2, day.getInt(day.keys().next()))
    }
}
