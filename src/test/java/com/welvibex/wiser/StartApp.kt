package com.welvibex.wiser

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * The README's start command (not part of the test run): launches the manifest's launcher activity
 * on the cloud stand-in, follows it to the screen it settles on, prints that screen's texts and
 * writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The entry screen comes from the manifest's launcher intent, so this follows whatever
        // activity the manifest names.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var screen = Screens.launch(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
        // Follows each started screen until one starts nothing. A screen that always starts
        // another would keep this loop going.
        while (shadowOf(screen).peekNextStartedActivity() != null) screen = Screens.next(screen)

        println("Screen: ${screen.javaClass.name}")
        Screens.texts(screen).forEach { println("  $it") }
        val root = screen.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the working directory, and opening the stream fails if target/
        // does not exist. PNG is lossless, so 100 changes nothing.
        File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start-screen.png")
    }
}
