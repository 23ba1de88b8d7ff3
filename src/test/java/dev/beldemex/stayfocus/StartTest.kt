package dev.beldemex.stayfocus

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
}
