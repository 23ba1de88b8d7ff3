/*
 * Checks the sync job after pairing: blocklists, default list and clock offset are stored and
 * published, and server edits reach the screen through the event stream. Heartbeats keep blocked
 * counts until their upload succeeds, and the main screen's sections follow the published state,
 * including which list a session would start with.
 */
package dev.beldemex.stayfocus

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FocusServer
import unnamed.BlocklistEntry
import unnamed.BlocklistUiState
import unnamed.Checks
import unnamed.Store
import unnamed.SyncHelper

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @Before fun setUp() = FocusServer.start()

    @After fun tearDown() = Screens.stopSync()

    @Test
    fun syncJobStoresAndPublishesAndFollowsTheEventStream() {
        val activity = Screens.paired().get()
        val state = Store.state.value as BlocklistUiState
        // Blocklists are id and name pairs, in the order the server sends them.
        assertEquals(listOf("Social media", "News", "Video"), state.blocklists.map { it.second })
        assertEquals("bl-social", state.defaultListId)
        // The clock offset is also saved to prefs. A value of -1 would show that it is missing.
        assertEquals(Store.offsetMs, Store.prefs.getLong("offsetMs", -1))
        // Edits made on the server arrive only over the event stream, so this waits until the
        // stream is open.
        Screens.await { FocusServer.openStreams == 1 }
        FocusServer.renameBlocklist("bl-news", "Headlines")
        Screens.await { "Headlines" in Screens.texts(activity) }
        val id = FocusServer.addSession(listOf("bl-video"), 30, false)
        Screens.await { Store.rules.sessionIds == listOf(id) }
        // The new session's rules carry the domains of bl-video, and the copy saved in prefs
        // parses back to the same RuleSet.
        assertEquals(listOf("youtube.com", "netflix.com", "twitch.tv"), Store.rules.block)
        assertEquals(Store.rules, Checks.parseRules(JSONObject(Store.prefs.getString("rules", null)!!)))
    }

    @Test
    fun heartbeatPutsTheCountsBackWhenTheirUploadFails() {
        Screens.paired()
        Screens.await { FocusServer.openStreams == 1 }
        // Blocked counts wait in prefs as a JSON map from day to count.
        Store.prefs.edit().putString("counts", """{"2026-12-15":3}""").apply()
        FocusServer.failBlockedCounts = true
        SyncHelper.sendHeartbeat()
        // A failed upload puts the count of 3 back into prefs. The heartbeat itself still reaches
        // the server and reports app blocking as off.
        assertEquals(3, JSONObject(Store.prefs.getString("counts", "{}")!!).getInt("2026-12-15"))
        val beat = FocusServer.heartbeats.getValue(Store.account()!!.deviceId)
        assertEquals("off", beat.getJSONObject("protection").getString("appBlocking"))
        FocusServer.failBlockedCounts = false
        SyncHelper.sendHeartbeat()
        // Once the upload succeeds, the server holds 3 for that day and the counts key is gone
        // from prefs.
        assertEquals(3, FocusServer.blockedCounts["2026-12-15"])
        assertFalse(Store.prefs.contains("counts"))
    }

    @Test
    fun mainScreenShowsItsSectionsAndPicksTheListToStart() {
        val activity = Screens.paired().get()
        assertEquals(listOf("Stay Focus", "Ready when you are.", "One tap starts a session on every device with Social media.",
            "25 min", "50 min", "90 min", "Protection", "App blocking \u00b7 Off", "Turn on Stay Focus in Accessibility settings.",
            "Open settings", "Website filter \u00b7 Off", "Blocks websites in every app through a local VPN.", "Turn on",
            "Apps to block", "Social media", "0 apps picked", "Choose apps", "News", "0 apps picked", "Choose apps", "Video",
            "0 apps picked", "Choose apps", "Account", "Paired with focus.example", "Sign out"), Screens.texts(activity))
        val state = Store.state.value as BlocklistUiState
        val video = BlocklistEntry("bl-video", "Video")
        // With no default, a single blocklist is still offered, here Video.
        Store.state.value = state.copy(blocklists = listOf(video), defaultListId = null)
        Screens.idle()
        assertTrue("One tap starts a session on every device with Video." in Screens.texts(activity))
        // With three lists and no default there is nothing to start with, so the screen asks for a
        // blocklist.
        Store.state.value = state.copy(defaultListId = null)
        Screens.idle()
        assertTrue("Make a blocklist in the dashboard to start." in Screens.texts(activity))
    }
}
