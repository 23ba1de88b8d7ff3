/*
 * Renders the start screen once: starts FocusServer, builds MainActivity, prints its visible texts
 * one per line and saves a picture of the decor view as target/screen.png.
 */
package dev.beldemex.stayfocus

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.FocusServer
import java.io.File

/** The start command: the server stand-in, then App and MainActivity; prints the screen's text and saves its picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        FocusServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        println(Screens.texts(activity).joinToString("\n"))
        val root = activity.window.decorView
        // setup() has already laid out the decor view, so its width and height give the picture's
        // size. NATIVE graphics mode makes draw put real pixels into the bitmap.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
