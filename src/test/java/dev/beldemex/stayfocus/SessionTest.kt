/*
 * Checks MainActivity's session card against FocusServer: a duration button starts a session whose
 * countdown ticks, End session brings back the ready card, and each shape of RuleSet maps to its
 * own texts. The server starts before each test and Screens.stopSync runs after it.
 */
package dev.beldemex.stayfocus

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.FocusServer
import unnamed.Account
import unnamed.BlocklistUiState
import unnamed.RuleSet
import unnamed.Store
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val inFocus = "You\u2019re in focus."
    /**
     * Matches minutes and seconds, with hours in front when present, as in "24:59" or "1:02:05".
     */
    private val countdown = Regex("\\d+:\\d\\d(:\\d\\d)?")

    @Before fun setUp() = FocusServer.start()

    @After fun tearDown() = Screens.stopSync()

    @Test
    fun durationButtonStartsASessionWithATickingCountdown() {
        val activity = Screens.paired().get()
        Screens.tap(activity, "25 min")
        Screens.await { inFocus in Screens.texts(activity) }
        assertEquals(listOf("bl-social"), Store.rules.blocklistIds)
        val left = Store.rules.endsAt!! - Store.nowMillis()
        // The session is 25 minutes long but is read after some delay, so between 24 and 25
        // minutes in milliseconds remain.
        assertTrue(left in 24 * 60_000L..25 * 60_000L)
        val first = Screens.texts(activity).first { countdown.matches(it) }
        assertTrue(first in setOf("25:00", "24:59", "24:58"))
        // Over a second of real time passes, then the looper runs a second of posted work, so the
        // countdown must have redrawn with a new value.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotEquals(first, Screens.texts(activity).first { countdown.matches(it) })
    }

    @Test
    fun endButtonEndsTheSessionAndTheReadyCardIsBack() {
        val activity = Screens.paired().get()
        // The session is added on the server, so the app must already hold the event stream to
        // hear of it.
        Screens.await { FocusServer.openStreams == 1 }
        FocusServer.addSession(listOf("bl-news"), 50, false)
        Screens.await { inFocus in Screens.texts(activity) }
        Screens.tap(activity, "End session")
        Screens.await { "Ready when you are." in Screens.texts(activity) }
        assertFalse(Store.rules.active)
    }

    @Test
    fun statusCardFollowsTheRules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val now = Store.nowMillis()
        fun show(rules: RuleSet): List<String> {
            Store.state.value = BlocklistUiState(Account(FocusServer.URL, "t", "r", "d"), rules)
            Screens.idle()
            return Screens.texts(activity)
        }
        // An active rule set whose end has passed and an inactive one with time left both count as
        // no session.
        assertTrue("Ready when you are." in show(RuleSet(active = true, endsAt = now - 1)))
        assertTrue("Ready when you are." in show(RuleSet(active = false, endsAt = now + 60_000)))
        // 3_725_500 ms is 1 h 2 min 5.5 s, shown as "1:02:05". The extra half second leaves room
        // for time passing before the screen is read.
        assertTrue(show(RuleSet(active = true, endsAt = now + 3_725_500, sessionIds = listOf("s1")))
            .containsAll(listOf(inFocus, "1:02:05", "left in this session", "End session")))
        assertTrue("2:05" in show(RuleSet(active = true, endsAt = now + 125_500, sessionIds = listOf("s1"))))
        val open = show(RuleSet(active = true, sessionIds = listOf("s1")))
        assertTrue(open.containsAll(listOf(inFocus, "Runs until you stop it.", "End session")))
        // 600_500 ms shows "10:00". A locked session offers no End session button.
        val locked = show(RuleSet(active = true, locked = true, endsAt = now + 600_500, sessionIds = listOf("s1")))
        assertTrue(locked.containsAll(listOf("Locked in. Nothing to decide.", "10:00", "Locked: it can\u2019t be ended early.")))
        assertFalse("End session" in locked)
        assertFalse("End session" in show(RuleSet(active = true)))
    }
}
