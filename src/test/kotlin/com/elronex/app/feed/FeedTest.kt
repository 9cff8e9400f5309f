/*
 * Tests the feed and dive editor screens in Robolectric against the stub server, opening the app
 * through deep links. FeedHarness supplies the shared steps: open starts MainActivity with a view
 * intent for the link, and idle advances the main looper and the Compose clock together. type
 * fills a labelled field, and pickPhoto answers the picker the screen just launched with a freshly
 * written JPEG. Each test checks both the screen and what the stub stored.
 */
package com.elronex.app.feed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.app.R
import com.elronex.stub.addDiveLog
import com.elronex.stub.addFeedPost
import com.elronex.stub.addUser
import com.elronex.stub.feedPosts
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

abstract class FeedHarness : AppHarness() {
    lateinit var scenario: ActivityScenario<MainActivity>

    fun open(link: String) {
        // Setting the class sends the link straight to MainActivity rather than through intent
        // resolution.
        scenario = launch(Intent(Intent.ACTION_VIEW, Uri.parse("elronex://$link")).setClass(app, MainActivity::class.java))
    }

    /**
     * Advances in 50 ms steps, so the default 300 ms is six steps and any value under 50 runs
     * none; runCatching keeps a failing Compose clock advance from stopping the looper steps.
     */
    fun idle(ms: Long = 300) = repeat((ms / 50).toInt()) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        runCatching { compose.mainClock.advanceTimeBy(50) }
        Thread.sleep(10)
    }

    fun type(label: String, value: String) {
        waitForText(label)
        // Picks the editable node whose text or label matches, since the label alone identifies
        // the field.
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
        settle()
    }

    /** Answers the photo picker the screen just opened with a JPEG of one colour. */
    fun pickPhoto(color: Int = Color.rgb(40, 120, 160)): File {
        // A name unique to each call keeps successive picks from sharing a file; the image is 64
        // by 48 pixels of one colour at JPEG quality 90.
        val file = File(app.cacheDir, "picked_${System.nanoTime()}.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // Idling first lets the screen's picker launch be recorded; if nothing was started for a
        // result, nextStartedActivityForResult is null and the step fails.
        idle()
        scenario.onActivity { a ->
            val shadow = shadowOf(a)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        return file
    }
}

/**
 * Native graphics give real bitmap pixels and JPEG encoding, which the photo steps rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedTest : FeedHarness() {
    @Test
    fun feedShowsPostsWithCommentsAndAddsOne() {
        signedIn()
        // A second user writes the post, so the signed-in user comments on someone else's post.
        val other = server.addUser("ana@example.com", "secret123", mapOf("firstName" to "Ana"))
        server.addFeedPost(other, "Wreck day!")
        open("tab/feed")
        waitForText("Wreck day!")
        type(string(R.string.feed_add_comment), "Lovely")
        compose.onNodeWithContentDescription(string(R.string.feed_add_comment)).performClick()
        settle()
        // The comment shows after a colon, and the stub must hold exactly one post with exactly
        // one comment of that text.
        waitForText(": Lovely")
        @Suppress("UNCHECKED_CAST")
        assertEquals("Lovely", (server.feedPosts.single()["comments"] as List<Map<String, Any?>>).single()["text"])
    }

    @Test
    fun ownPostIsEditedThenRemovedLeavingTheEmptyFeed() {
        val me = signedIn()
        server.addFeedPost(me, "My first dive")
        open("tab/feed")
        // The seeded post belongs to the signed-in user, so edit and remove are offered.
        click(string(R.string.feed_edit))
        waitForText(string(R.string.common_save))
        compose.onNode(hasSetTextAction() and hasText("My first dive")).performTextReplacement("My best dive")
        settle()
        click(string(R.string.common_save))
        waitForText("My best dive")
        assertEquals("My best dive", server.feedPosts.single()["text"])
        click(string(R.string.feed_remove))
        waitForText(string(R.string.feed_no_posts_title))
        // Removing the only post leaves the empty-feed title on screen and no posts on the stub.
        assertTrue(server.feedPosts.isEmpty())
    }

    @Test
    fun postWithTextPhotoAndDiveIsCreated() {
        val me = signedIn()
        val dive = server.addDiveLog(me, mapOf("locationName" to "Blue Hole", "date" to "2026-05-01", "maxDepth" to 28.0))
        open("tab/feed")
        waitForText(string(R.string.feed_no_posts_title))
        compose.onNodeWithContentDescription(string(R.string.feed_create_post)).performClick()
        settle()
        type(string(R.string.feed_share_experience), "Blue Hole today")
        click(string(R.string.feed_add_photo))
        pickPhoto()
        click(string(R.string.feed_add_dive))
        // The dive's row shows its date and its depth, with 28.0 rendered as 28 m.
        click("2026-05-01 · 28 m")
        click(string(R.string.feed_post))
        waitForText(string(R.string.feed_edit))
        val post = server.feedPosts.single()
        // The post must carry the text, the logged dive's id and exactly one photo.
        assertEquals(listOf("Blue Hole today", dive["id"], 1), listOf(post["text"], post["diveLogId"], (post["photos"] as List<*>).size))
    }

    @Test
    fun attachingWithoutDivesOffersTheLogbook() {
        signedIn()
        open("tab/feed")
        waitForText(string(R.string.feed_no_posts_title))
        compose.onNodeWithContentDescription(string(R.string.feed_create_post)).performClick()
        settle()
        // With no dives logged, the composer shows a hint, and the add-dive step leads to the
        // logbook.
        waitForText(string(R.string.feed_no_dives_for_post))
        click(string(R.string.feed_add_dive))
        click(string(R.string.feed_go_to_logbook))
        waitForText(string(R.string.logbook_no_dives_title))
    }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiveEditorTest : FeedHarness() {
    private fun openEditorWithPhoto() {
        signedIn()
        // Turns the stored dive editor setting on before opening the feed, so the editor entry can
        // be reached.
        runBlocking { app.graph.tokenStore.setDiveEditorEnabled(true) }
        open("tab/feed")
        waitForText(string(R.string.nav_feed))
        // Scrolls the feed's scrollable container, the one holding the feed title, to index 5 to
        // bring the editor entry on screen.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(string(R.string.nav_feed)))).performScrollToIndex(5)
        settle()
        click(string(R.string.nav_dive_editor))
        click(string(R.string.dive_editor_open_gallery))
        pickPhoto()
        waitForText(string(R.string.dive_editor_compare_split))
    }

    private fun processed() = eventually {
        compose.onAllNodesWithText(string(R.string.dive_editor_processing_please_wait)).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun photoIsCorrectedByTheServerComparedSavedAndShared() {
        openEditorWithPhoto()
        processed()
        // No fallback hint means the server's correction was used.
        assertTrue(compose.onAllNodesWithText(string(R.string.dive_editor_local_fallback_hint)).fetchSemanticsNodes().isEmpty())
        click(string(R.string.dive_editor_compare_before))
        click(string(R.string.dive_editor_compare_split))
        click(string(R.string.dive_editor_save))
        waitForText(string(R.string.dive_editor_saved_to_gallery))
        click(string(R.string.common_share))
        idle()
        // Share starts a chooser that wraps a send intent carrying an image stream.
        scenario.onActivity { a ->
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) != null)
        }
    }

    @Test
    fun aGalleryImageThatCantBeWrittenIsReportedAndRemoved() {
        openEditorWithPhoto()
        processed()
        // The gallery's folder can't be made: a file stands in its place.
        File(Environment.getExternalStorageDirectory(), "Pictures/ElroNex").apply { parentFile!!.mkdirs(); writeText("") }
        click(string(R.string.dive_editor_save))
        waitForText(string(R.string.dive_editor_error_write_file))
        // No image row may remain in MediaStore after the failed write.
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.count) }
    }

    @Test
    fun unreachableServerFallsBackToTheLocalCorrection() {
        openEditorWithPhoto()
        // Points the API at an address the test expects to be unreachable, then discards and
        // reopens a photo so processing runs again against it.
        runBlocking { app.graph.tokenStore.setApiBaseOverride("http://127.0.0.1:1") }
        click(string(R.string.dive_editor_discard))
        click(string(R.string.dive_editor_open_gallery))
        pickPhoto()
        waitForText(string(R.string.dive_editor_local_fallback_hint))
    }
}
