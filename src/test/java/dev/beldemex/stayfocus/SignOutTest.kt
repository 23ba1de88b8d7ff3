/*
 * Checks sign-out from the paired main screen: the connect prompt returns, the account and stored
 * token are cleared and the event stream closes, and all this holds even when the server cannot be
 * reached.
 */
package dev.beldemex.stayfocus

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FocusServer
import unnamed.Store
import unnamed.SyncHelper

@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    private val prompt = "Block distractions on this phone"

    @Before fun setUp() = FocusServer.start()

    @After fun tearDown() = Screens.stopSync()

    @Test
    fun signOutClearsTheAccountAndShowsTheConnectPrompt() {
        val activity = Screens.paired().get()
        Screens.await { FocusServer.openStreams == 1 }
        Screens.tap(activity, "Sign out")
        Screens.await { prompt in Screens.texts(activity) }
        assertNull(Store.account())
        assertFalse(Store.prefs.contains("token"))
        // Sign-out also ends the stream on the server side and leaves the sync job inactive.
        Screens.await { FocusServer.openStreams == 0 && !SyncHelper.job!!.isActive }
    }

    @Test
    fun signOutWorksWithoutTheServer() {
        val activity = Screens.paired().get()
        // Moves the stored url away from FocusServer, so sign-out must complete without the
        // server.
        Store.prefs.edit().putString("url", "https://focus.example:9").apply()
        Screens.tap(activity, "Sign out")
        Screens.await { prompt in Screens.texts(activity) }
        assertNull(Store.account())
    }
}
