package com.elronex.app.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.app.R

/** Starts signed in on the diver shell's profile tab (or at an app link) and taps through the profile screens. */
abstract class ProfileHarness : AppHarness() {
    lateinit var scenario: ActivityScenario<MainActivity>
    val diver = mapOf(
        "username" to "reefer",
        "diverProfile" to mapOf("onboardingCompleted" to true, "displayName" to "Ana Reef", "certificationLevel" to "OPEN_WATER"),
    )

    /** Signs the diver in and opens the app at the profile tab, or at [link] (an inner route) when given. */
    fun start(link: String = "elronex://tab/profile", fields: Map<String, Any?> = diver): String {
        val id = signedIn(fields = fields)
        scenario = launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java))
        idle(2500)
        if (link.endsWith("/profile")) waitForText("Ana Reef")
        return id
    }

    /** Taps the first node showing exactly [text], scrolled into view. */
    fun tap(text: String) {
        waitForText(text)
        val node = compose.onAllNodesWithText(text)[0]
        node.press()
        idle()
    }

    /** Taps the last node showing [text]: a dialog's button over a screen row of the same name. */
    fun tapLast(text: String) {
        waitForText(text)
        val nodes = compose.onAllNodesWithText(text)
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
        idle()
    }

    fun type(label: String, value: String) {
        waitForText(label)
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].performTextReplacement(value)
        settle()
    }

    /** Lets [ms] pass for the main looper and for Compose's clock (effects' delays, like the splash's 2 s, run on it). */
    fun idle(ms: Long = 300) {
        repeat((ms / 100).toInt()) {
            tick()
            Thread.sleep(10)
        }
    }

    fun s(id: Int) = string(id)
    val profileMenu get() = s(R.string.profile_edit_title)
}
