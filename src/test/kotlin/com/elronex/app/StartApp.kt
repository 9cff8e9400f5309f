package com.elronex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): the stub server, then MainActivity under Robolectric pointed at it. Prints the
 * shown screen's text and saves a screenshot to target/start-screen.png. Not a test: surefire runs it only when
 * asked by name. -Dstart.signedIn=true starts with a signed-in diver.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHarness() {
    @Test
    fun start() {
        if (System.getProperty("start.signedIn") == "true") signedIn()
        val scenario = launch()
        // Past the splash's delay and the first answers, on the harness's clock.
        settle(5_000)
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }
        println("Stub server: ${server.baseUrl}\nScreen text:\n" + texts.joinToString("\n") { "  $it" })
        File("target").mkdirs()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/start-screen.png")
    }
}
