package com.miririo.marble.simplemapcreator

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does, with Robolectric as its host: MainActivity comes from the
 * manifest's launcher intent and finishes its start, and the window is written as a PNG with the
 * pixels that Robolectric's native graphics draw (x86_64 only). Not one of the tests; run it with
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val editor = Editor()
        editor.frame()
        val window = editor.activity.window.decorView
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The window is written to $file")
    }
}
