/*
 * Checks pairing by deep link against FocusServer. A successful Connect stores the account and its
 * host. Every link that fails a check shows a refusal banner that a tap dismisses, and it leaves
 * the phone unpaired. Links carry code, state and server; the state comes from the URL that
 * Connect opens, and connectAt in prefs decides whether the link has expired.
 */
package dev.beldemex.stayfocus

import android.content.Intent
import android.net.Uri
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
import server.FocusServer
import unnamed.Store

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val refused = "That link was not for this phone, or it expired. Tap Connect again."

    @Before fun setUp() = FocusServer.start()

    @After fun tearDown() = Screens.stopSync()

    @Test
    fun connectAndTheServersLinkPairThePhone() {
        val activity = Screens.paired().get()
        assertEquals(FocusServer.URL, Store.account()!!.url)
        // setAccount derived this host from the stored URL.
        assertEquals("focus.example", Store.currentHost)
        // A finished pairing leaves no connectState behind.
        assertNull(Store.prefs.getString("connectState", null))
        assertTrue(Screens.texts(activity).containsAll(listOf("Stay Focus", "Ready when you are.", "Protection", "Apps to block", "Account")))
    }

    @Test
    fun linksThatFailACheckAreRefusedAndTheBannerDismisses() {
        fun link(state: String, code: String = "c1", server: String = FocusServer.URL) =
            Intent(Intent.ACTION_VIEW, Uri.parse("stayfocus://pair?code=$code&state=$state&server=$server"))
        // This link arrives before any Connect, so its state matches nothing and it is refused.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link("none")).setup()
        val activity = controller.get()
        fun assertRefused() {
            Screens.idle()
            assertTrue(refused in Screens.texts(activity))
            // Tapping the banner dismisses it.
            Screens.tap(activity, refused)
            assertFalse(refused in Screens.texts(activity))
        }
        assertRefused()
        Screens.tap(activity, "Connect")
        val state = Uri.parse(shadowOf(activity).nextStartedActivity.dataString).getQueryParameter("state")!!
        // A wrong state, a code that decodes to a space and a different server are each refused.
        for (intent in listOf(link("other"), link(state, code = "%20"), link(state, server = "https://other.example"))) {
            controller.newIntent(intent)
            assertRefused()
        }
        val connectAt = Store.prefs.getLong("connectAt", 0)
        // Moving the Connect time back by 600,000 ms, which is ten minutes, makes the otherwise
        // valid link count as expired.
        Store.prefs.edit().putLong("connectAt", connectAt - 600_000).apply()
        controller.newIntent(link(state))
        assertRefused()
        Store.prefs.edit().putLong("connectAt", connectAt).apply()
        // With the time restored, an unknown code passes the link checks and fails at the server
        // instead, which shows PairTask's message.
        controller.newIntent(link(state, code = "unknown"))
        Screens.await { "Pairing didn't go through. Tap Connect again." in Screens.texts(activity) }
        controller.newIntent(link(state))
        // Once a pairing attempt has used this state, the same link is refused.
        assertRefused()
        assertNull(Store.account())
    }
}
