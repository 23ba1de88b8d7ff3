/*
 * Exercises the app picker on the paired main screen against FocusServer, with three launcher apps
 * registered in Robolectric's package manager. The first test checks label order, search, toggling
 * picks and what savePicks stores. The second checks that an app already picked for a list in a
 * locked session cannot be removed.
 */
package dev.beldemex.stayfocus

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.EditText
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.FocusServer
import unnamed.Store

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @Before
    fun setUp() {
        FocusServer.start()
        val manager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for ((pkg, label) in listOf("com.game.one" to "Game One", "com.chat.app" to "Chat App", "com.maps.go" to "Maps")) {
            // An app needs a match for the launcher intent to appear in the picker;
            // nonLocalizedLabel gives loadLabel its display name.
            manager.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" }
                nonLocalizedLabel = label
            })
        }
    }

    @After fun tearDown() = Screens.stopSync()

    @Test
    fun pickedAppsAreSavedForTheList() {
        val activity = Screens.paired().get()
        Screens.tap(activity, "Choose apps")
        Screens.await { "Maps" in Screens.texts(activity) }
        // Labels come back sorted ignoring case, as EffectBlock kind 9 builds them.
        assertEquals(listOf("Chat App", "Game One", "Maps"), Screens.texts(activity).filter { it in setOf("Chat App", "Game One", "Maps") })
        val search = Screens.find(activity.window.decorView, "")!!.let { it as EditText }
        // Search ignores case: CHAT still finds Chat App and hides Game One.
        search.setText("CHAT")
        Screens.idle()
        assertFalse("Game One" in Screens.texts(activity))
        Screens.tap(activity, "Chat App")
        search.setText("")
        Screens.idle()
        Screens.tap(activity, "Game One")
        Screens.tap(activity, "Maps")
        // The second tap on Maps unpicks it, so only two apps are saved.
        Screens.tap(activity, "Maps")
        Screens.tap(activity, "Save")
        assertTrue("2 apps picked" in Screens.texts(activity))
        assertEquals(setOf("com.chat.app", "com.game.one"), Store.picksFor("bl-social"))
        // Packages are stored sorted, so the JSON text is fixed.
        assertEquals("""["com.chat.app","com.game.one"]""", JSONObject(Store.prefs.getString("picks", "{}")!!).getJSONArray("bl-social").toString())
    }

    @Test
    fun aListInALockedSessionKeepsItsApps() {
        Store.savePicks("bl-social", setOf("com.game.one"))
        val activity = Screens.paired().get()
        // Waits for the event stream to open, so that the session added next reaches the phone.
        Screens.await { FocusServer.openStreams == 1 }
        FocusServer.addSession(listOf("bl-social"), 30, true)
        Screens.await { "Locked in. Nothing to decide." in Screens.texts(activity) }
        Screens.tap(activity, "Choose apps")
        Screens.await { "Picked" in Screens.texts(activity) }
        // Tapping the already picked app would unpick it. Save refuses the removal, shows the
        // locked notice and leaves the stored pick unchanged.
        Screens.tap(activity, "Game One")
        Screens.tap(activity, "Save")
        assertTrue(Screens.texts(activity).containsAll(listOf(
            "This list is in a locked session. You can add apps, but not remove them until it ends.", "Apps for Social media")))
        assertEquals(setOf("com.game.one"), Store.picksFor("bl-social"))
    }
}
