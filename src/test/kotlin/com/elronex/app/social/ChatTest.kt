/*
 * Drives the chat screens end to end against the test server. Each test seeds users, a friendship
 * and messages on the server, opens the chat through a tab link or a deep link, and acts through
 * the Compose UI. It then checks the screen or the messages and media the server recorded.
 * chatWithBob builds the common start and must run before openThreadWithBob, because it calls
 * twoUsers, which sets me and bob. sent and attachmentPath read back what was sent and where its
 * upload is stored.
 */
package com.elronex.app.social

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import com.elronex.app.R
import com.elronex.stub.addChatMessage
import com.elronex.stub.addDiveCenter
import com.elronex.stub.befriend
import com.elronex.stub.chatMessages
import com.elronex.stub.directChat
import com.elronex.stub.media
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : SocialHarness() {
    /**
     * Returns the id of the direct chat between me and Bob, after making the two users friends.
     */
    private fun chatWithBob(vararg fromBob: String): String {
        twoUsers()
        server.befriend(me, bob)
        val chatId = server.directChat(me, bob)["id"] as String
        // Each argument becomes one message from Bob, added in argument order, so the last
        // argument is the newest message.
        fromBob.forEach { server.addChatMessage(chatId, bob, mapOf("content" to it)) }
        return chatId
    }

    private fun openThreadWithBob() {
        openTab("chat")
        clickExact("Bob")
    }

    /**
     * Strips the server base URL and its slash from the first attachment's URL to get the key for
     * server.media. For example, baseUrl + "/a/b" gives "a/b". A URL without that prefix comes
     * back whole, as substringAfter returns the original string when the delimiter is missing.
     */
    private fun attachmentPath(message: Map<String, Any?>) =
        (((message["attachments"] as List<*>).first() as Map<*, *>)["url"] as String).substringAfter(server.baseUrl + "/")

    /**
     * lastOrNull picks the newest matching message in list order and gives null when there is
     * none, which the eventually checks treat as not done yet.
     */
    private fun sent(type: String) = server.chatMessages.lastOrNull { it["senderId"] == me && it["messageType"] == type }

    @Test
    fun conversationOpensAndATextIsSent() {
        chatWithBob("Hello from Bob")
        openThreadWithBob()
        waitForText("Hello from Bob")
        type("Hi Bob")
        clickDesc(R.string.chat_send)
        // Checking the server copy proves the send reached it, not only that the text appears on
        // screen.
        eventually("text on the server") { sent("text")?.get("content") == "Hi Bob" }
        waitForText("Hi Bob")
    }

    @Test
    fun olderPagesLoadOnRequest() {
        // Builds 35 zero-padded messages: it = 0 gives "m01" and it = 34 gives "m35". m01 must not
        // be shown until the load-older button is pressed.
        chatWithBob(*Array(35) { "m%02d".format(it + 1) })
        openThreadWithBob()
        waitForText("m35")
        // Scrolls the list that holds the newest message to index 0, its top, where the test
        // expects the load-older button.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("m35"))).performScrollToIndex(0)
        settle()
        clickExact(string(R.string.chat_load_older))
        waitForText("m01")
    }

    @Test
    fun openThreadShowsNewMessagesByItself() {
        val chatId = chatWithBob("First")
        openThreadWithBob()
        waitForText("First")
        // The message is added while the thread is open and no UI action follows, so its
        // appearance shows the thread refreshes by itself.
        server.addChatMessage(chatId, bob, mapOf("content" to "Are you there?"))
        waitForText("Are you there?")
    }

    @Test
    fun failedSendIsRetried() {
        chatWithBob("Hello")
        val chat = server.directChat(me, bob)
        openThreadWithBob()
        waitForText("Hello")
        // Replacing the members with Bob and someone else makes the next send fail.
        chat["memberIds"] = listOf(bob, "someone-else")   // the server refuses me for now
        type("Ping")
        clickDesc(R.string.chat_send)
        waitForText(string(R.string.chat_failed))
        // Restores the membership before the retry, so that only the retried send can put "Ping"
        // on the server.
        chat["memberIds"] = listOf(me, bob)
        clickExact(string(R.string.chat_retry))
        eventually("retried text on the server") { sent("text")?.get("content") == "Ping" }
    }

    @Test
    fun newChatWithAFriendStarts() {
        // chatWithBob is not used here because it would create the chat, and the list must start
        // empty.
        twoUsers()
        server.befriend(me, bob)
        openTab("chat")
        waitForText(string(R.string.chat_no_chats_yet))
        clickExact("New chat")
        clickExact("Bob")
        waitForText(string(R.string.chat_no_messages_yet))
        type("Hello")
        clickDesc(R.string.chat_send)
        eventually("text on the server") { sent("text")?.get("content") == "Hello" }
    }

    @Test
    fun pickedPhotoIsUploadedAndSent() {
        chatWithBob("Send a picture")
        // The scenario returned by openTab is kept so the test can reach the activity when
        // answering the picker.
        val scenario = openTab("chat")
        clickExact("Bob")
        waitForText("Send a picture")
        // Four known bytes are written so that the upload can be compared byte for byte at the
        // end.
        val photo = File(app.cacheDir, "reef.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        clickDesc(R.string.chat_attach_media)
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // The attach press starts an activity for a result. Through Robolectric's shadow, the
            // test answers that intent with RESULT_OK and the photo's file URI, as a picker would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        eventually("photo on the server") { sent("photo") != null }
        // The bytes stored under the attachment's path must equal the four bytes written to
        // reef.jpg.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), server.media[attachmentPath(sent("photo")!!)])
    }

    @Test
    fun voiceMessageIsRecordedAndSent() {
        chatWithBob("Say something")
        // The permission is granted before the thread opens, so the record button can start
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openThreadWithBob()
        waitForText("Say something")
        // This press must leave exactly one file whose name starts with voice_ in the cache dir.
        // single() in the next step throws when there are none or several.
        clickDesc(R.string.chat_record_voice)
        // MediaRecorder is a shadow here: the test speaks into the recording's file itself.
        app.cacheDir.listFiles { f -> f.name.startsWith("voice_") }!!.single().writeBytes(byteArrayOf(7, 7))
        // The second press of the same button ends the recording, after which a voice message is
        // expected on the server.
        clickDesc(R.string.chat_record_voice)
        eventually("voice on the server") { sent("voice") != null }
        assertArrayEquals(byteArrayOf(7, 7), server.media[attachmentPath(sent("voice")!!)])
    }

    @Test
    fun businessChatWithADiveCentreOpens() {
        twoUsers()
        // No friendship is seeded, as the business chat is reached through the centre's id in a
        // deep link.
        val centre = server.addDiveCenter("Blue Divers")
        launch()
        app.handleDeepLink(Uri.parse("elronex://business_chat/dive_center/$centre"))
        waitForText("Blue Divers")
        settle()
        type("Any space on Saturday?")
        clickDesc(R.string.chat_send)
        eventually("business text on the server") { sent("text")?.get("content") == "Any space on Saturday?" }
    }
}
