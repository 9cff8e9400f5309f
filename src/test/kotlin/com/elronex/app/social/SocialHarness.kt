package com.elronex.app.social

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.stub.addUser
import org.robolectric.annotation.Config

/** A signed-in diver ("me") and a second user, Bob, with helpers for the Social and Chat tabs. */
@Config(qualifiers = "w411dp-h914dp")
abstract class SocialHarness : AppHarness() {
    lateinit var me: String
    lateinit var bob: String

    fun twoUsers() {
        me = signedIn()
        bob = server.addUser("bob@example.com", "secret123", mapOf("firstName" to "Bob"))
    }

    /** Starts the app on a diver tab ("social", "chat") through the app's tab link; the tab bar scrolls them out of view. */
    fun openTab(tab: String): ActivityScenario<MainActivity> =
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("elronex://tab/$tab")).setClass(app, MainActivity::class.java))

    /**
     * Clicks the first icon button described so; tab bar items (which also carry their label as text) are left out.
     * With `beside`, only a button on the card showing that text.
     */
    fun clickDesc(id: Int, beside: String? = null) {
        val desc = string(id)
        val matcher = (hasContentDescription(desc) and !hasText(desc)).let { m -> beside?.let { m and hasAnySibling(hasText(it)) } ?: m }
        eventually(desc) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        val nodes = compose.onAllNodes(matcher)
        nodes[0].press()
        settle()
    }

    fun clickExact(text: String) {
        eventually(text) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text)[0].press()
        settle()
    }

    fun type(text: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(text)
        settle()
    }
}
