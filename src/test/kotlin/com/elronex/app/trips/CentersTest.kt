/*
 * Opens a dive centre's public page from a deep link and checks its sections and where its actions
 * lead. The class's property and init block seed the server when each test instance is built: the
 * centre, one course, one instructor tied to the centre, and two trips nine days ahead and nine
 * days back. openCentre signs in, launches the app and follows the link. scrollTo brings rows
 * further down the page into the composed window before waiting for them.
 */
package com.elronex.app.trips

import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elronex.app.AppHarness
import com.elronex.app.R
import com.elronex.stub.addCourse
import com.elronex.stub.addDiveCenter
import com.elronex.stub.addTrip
import com.elronex.stub.addUser
import java.time.LocalDate
import org.junit.Test
import org.robolectric.annotation.Config

/** A dive centre's public page from the app's start: its sections, a review, its instructor, chat. */
@Config(qualifiers = "w411dp-h2000dp")
class CentersTest : AppHarness() {
    /**
     * Property initializers and init blocks run in declaration order, so center is set before init
     * uses it.
     */
    private val center = server.addDiveCenter("Blue Reef", mapOf("description" to "Reef school by the bay"))

    init {
        server.addCourse(center, "Open Water")
        // The role and diveCenterId tie Ina to this centre as its instructor.
        server.addUser("ina@example.com", "secret123", mapOf("role" to "INSTRUCTOR", "diveCenterId" to center,
            "firstName" to "Ina", "lastName" to "Diaz", "bio" to "Twenty years under water"))
        // One trip starts after today and one before, so the page has a trip on each side of the
        // date split.
        server.addTrip(center, mapOf("country" to "Egypt", "region" to "Dahab", "startDate" to LocalDate.now().plusDays(9).toString()))
        server.addTrip(center, mapOf("country" to "Oman", "region" to "Musandam", "startDate" to LocalDate.now().minusDays(9).toString()))
    }

    private fun openCentre() {
        signedIn()
        launch()
        app.handleDeepLink(Uri.parse("elronex://dive_center_public/$center"))
        // Waits for the centre's description, which proves the page loaded, with an explicit limit
        // of 60_000.
        waitForText("Reef school by the bay", 60_000)
    }

    /** Brings a row of the centre page into the composed window, then waits for it. */
    private fun scrollTo(text: String) {
        // Scrolls only when no node containing the text exists yet. The scrollable node is found
        // as the one that contains the description.
        if (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Reef school by the bay")))
                .performScrollToNode(hasText(text, substring = true))
        }
        waitForText(text)
    }

    @Test
    fun pageShowsCoursesInstructorsAndTripsSplitByDate() {
        openCentre()
        scrollTo("Open Water")
        scrollTo("Ina Diaz")
        scrollTo("Dahab, Egypt")
        // The past-trips heading is looked for before Musandam, the trip that started nine days
        // ago.
        scrollTo(string(R.string.dive_center_public_section_trips_past))
        scrollTo("Musandam, Oman")
    }

    @Test
    fun signedInDiverWritesAReview() {
        openCentre()
        // Pressing the node with the dialog-title text opens the review dialog. The field is then
        // found by its hint.
        compose.onNodeWithText(string(R.string.review_dialog_title)).performClick()
        settle()
        waitForText(string(R.string.review_comment_hint))
        compose.onNodeWithText(string(R.string.review_comment_hint)).performTextInput("Great guides")
        settle()
        compose.onNodeWithText(string(R.string.review_send)).performClick()
        settle()
        waitForText("Great guides")
    }

    @Test
    fun instructorOpensTheirPublicProfile() {
        openCentre()
        scrollTo(string(R.string.dive_center_public_open_profile))
        compose.onNodeWithText(string(R.string.dive_center_public_open_profile)).performClick()
        settle()
        waitForText("Twenty years under water")
        // No reviews are seeded for Ina, so the count is formatted with 0.
        waitForText(string(R.string.instructor_public_reviews_count, 0))
    }

    @Test
    fun chatActionOpensTheCentreChat() {
        openCentre()
        compose.onNodeWithContentDescription(string(R.string.dive_center_public_cd_message)).performClick()
        settle()
        // The chat opens empty because no messages exist for this centre.
        waitForText(string(R.string.chat_no_messages_yet))
    }
}
