/*
 * Checks the start screen text by text before pairing, and how App.onCreate loads stored prefs:
 * unreadable entries fall back to empty values, and readable ones load as written.
 */
package dev.beldemex.stayfocus

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.BlocklistUiState
import unnamed.RuleSet
import unnamed.Store

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After fun tearDown() = Screens.stopSync()

    @Test
    fun unpairedAppShowsTheConnectPrompt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        assertEquals(listOf("Block distractions on this phone",
            "Sessions you start on any of your devices will block the apps and websites you choose here too.", "Connect",
            "Opens focus.example in your browser. Sign in if asked, tap Approve, and you\u2019re back here."), Screens.texts(activity))
    }

    @Test
    fun startLoadsTheStoredStateAndBadEntriesFallBack() {
        val app = RuntimeEnvironment.getApplication()
        // Writes three bad entries: rules that are not JSON, a picks map whose l2 is not a list,
        // and a url with no host.
        Store.prefs.edit().putString("rules", "{not json").putString("picks", """{"l1":["a"],"l2":5}""")
            .putString("url", "no host").putString("token", "t").apply()
        // Calling onCreate again reloads Store from the prefs just written.
        app.onCreate()
        assertEquals(RuleSet(), Store.rules)
        // The whole picks map is dropped, not only l2, although l1 holds a valid list.
        assertEquals(emptyMap<String, List<String>>(), Store.picks)
        assertNull(Store.currentHost)
        Store.prefs.edit().putString("rules", """{"active":true,"blocklistIds":["l1"],"endsAt":null}""")
            .putString("picks", """{"l1":["a","b"]}""").putString("url", "https://focus.example").apply()
        app.onCreate()
        // A null endsAt reads as absent, so these rules equal the defaults apart from active and
        // blocklistIds.
        assertEquals(RuleSet(active = true, blocklistIds = listOf("l1")), Store.rules)
        assertEquals(mapOf("l1" to listOf("a", "b")), Store.picks)
        assertEquals("focus.example", Store.currentHost)
        assertEquals("https://focus.example", (Store.state.value as BlocklistUiState).account!!.url)
    }
}
