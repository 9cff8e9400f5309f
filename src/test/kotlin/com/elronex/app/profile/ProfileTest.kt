/*
 * Tests of the diver profile area. Each starts signed in through ProfileHarness and taps through a
 * screen, then checks the stub server's users, media, tickets and notifications, or the values
 * kept in the token store. Results that arrive asynchronously are polled with eventually. The
 * native graphics mode lets the avatar test write a real JPEG for the crop screen. The last test
 * checks the crop clamping math directly, without any screen.
 */
package com.elronex.app.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import com.elronex.app.R
import com.elronex.app.ui.profile.ProfileAvatarCropMath
import com.elronex.stub.addDiveSite
import com.elronex.stub.addNotification
import com.elronex.stub.addUser
import com.elronex.stub.media
import com.elronex.stub.notifications
import com.elronex.stub.supportTickets
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : ProfileHarness() {
    /**
     * A getter, so each use goes through the app's current graph.
     */
    private val store get() = app.graph.tokenStore
    /**
     * The stub server's stored map for the user; getValue fails the test if the id is gone.
     */
    private fun user(id: String) = server.users.getValue(id)

    @Test
    fun profileTabShowsTheServersDiver() {
        start()
        waitForText("@reefer")
        waitForText("Open Water")
        // certificationLevel OPEN_WATER is shown as the words Open Water, and the role line is the
        // basic diver one.
        waitForText(s(R.string.profile_role_diver_basic))
    }

    @Test
    fun logoutEndsTheSession() {
        start()
        tap(s(R.string.profile_logout))
        eventually { runBlocking { store.getAccessToken() } == null }
    }

    @Test
    fun deleteAccountNeedsThePasswordThenRemovesTheUser() {
        val id = start()
        tap(s(R.string.profile_delete_account))
        // The confirmation field labelled DELETE and the password field are found by a substring
        // of their labels.
        type("DELETE", "delete")
        type("Current password", "wrong-one")
        tapLast(s(R.string.profile_delete_account))
        // A wrong password is refused with 403, the code is shown, and the user still exists.
        waitForText("403")
        assertTrue(server.users.containsKey(id))
        type("Current password", "secret123")
        tapLast(s(R.string.profile_delete_account))
        // The right password deletes the server user and also clears the local access token.
        eventually { !server.users.containsKey(id) && runBlocking { store.getAccessToken() } == null }
    }

    @Test
    fun editedNameReachesTheServerAndTheProfile() {
        val id = start()
        tap(profileMenu)
        type(s(R.string.profile_edit_label_full_name), "Ana Deep")
        tap(s(R.string.profile_edit_save))
        // The server keeps the name as diverProfile.displayName.
        eventually { (user(id)["diverProfile"] as Map<*, *>)["displayName"] == "Ana Deep" }
        waitForText("Ana Deep")
    }

    @Test
    fun avatarFromTheGalleryIsCroppedAndUploaded() {
        val id = start()
        tap(profileMenu)
        tap(s(R.string.profile_edit_change_photo))
        tap(s(R.string.photo_choose_gallery))
        val picked = File(app.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // Answers the gallery intent the screen started, handing back the picked file as if the
        // user chose it.
        scenario.onActivity { a ->
            val shadow = shadowOf(a)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        tap(s(R.string.common_done))
        tap(s(R.string.profile_edit_save))
        // The cropped avatar is uploaded under media/avatars/, and the user's avatarUrl must point
        // at media the server holds.
        eventually { (user(id)["avatarUrl"] as? String)?.startsWith("media/avatars/") == true }
        assertTrue(server.media.containsKey(user(id)["avatarUrl"]))
    }

    @Test
    fun settingsStoreTheApiRootOverrideAsAnOrigin() {
        start("elronex://settings")
        // The spaces and the path around the origin must be dropped, so only scheme and host are
        // stored.
        type(s(R.string.profile_debug_url_label), " https://staging.elronex.example/api/v1/ ")
        tap(s(R.string.profile_debug_save_url))
        eventually { runBlocking { store.getApiBaseOverride() } == "https://staging.elronex.example" }
    }

    @Test
    fun appearanceChoiceIsStored() {
        start()
        tap(s(R.string.profile_appearance_label))
        tap(s(R.string.settings_theme_dark))
        eventually { runBlocking { store.appThemeFlow.first() } == "dark" }
    }

    @Test
    fun languageChoiceIsStoredAndApplied() {
        start()
        tap(s(R.string.profile_language_label))
        tap(s(R.string.settings_language_es))
        eventually { runBlocking { store.getAppLanguageTag() } == "es" }
        // Beyond being stored, the choice is also handed to AppCompat as the application locale.
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    fun unitsAndNotificationSwitchesAreKept() {
        start()
        tap(s(R.string.screen_measurement_units))
        tap(s(R.string.settings_units_imperial))
        waitForText(s(R.string.settings_units_changed_title))
        // Confirms the dialog that follows the units change.
        tap(s(R.string.common_ok))
        // Preferences are stored as JSON holding only the changed value.
        eventually { runBlocking { store.getMeasurementPrefsJson() } == """{"units":"imperial"}""" }
        // Goes back to the profile list to reach the notification settings.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap(s(R.string.screen_notification_settings))
        waitForText(s(R.string.settings_notif_push))
        // The first switch is push; turning it off stores push as false.
        compose.onAllNodes(isToggleable())[0].performClick()
        settle()
        eventually { runBlocking { store.getNotificationPrefsJson() } == """{"push":false}""" }
    }

    @Test
    fun subscriptionShowsTheServersPlanAfterSync() {
        val id = start()
        tap(s(R.string.screen_subscription))
        waitForText(s(R.string.subscription_upgrade_title))
        // Changes the server's user after the screen has opened, so only the sync can bring in the
        // active plan and its expiry date.
        user(id) += mapOf("role" to "DIVER_PRO", "subscriptionStatus" to "ACTIVE", "subscriptionExpiresAt" to "2027-01-31T00:00:00Z")
        tap(s(R.string.subscription_sync_account))
        waitForText(s(R.string.subscription_active_title))
        waitForText("2027-01-31")
    }

    @Test
    fun bugReportNeedsSubjectAndBodyThenIsStored() {
        start()
        tap(s(R.string.screen_help))
        tap(s(R.string.support_form_bug_title))
        tap(s(R.string.support_ticket_send))
        // Sending with empty fields shows the required message and creates no ticket.
        waitForText(s(R.string.support_ticket_fill_required))
        assertTrue(server.supportTickets.isEmpty())
        type(s(R.string.support_ticket_subject), "Crash")
        type(s(R.string.support_ticket_body), "It closes when I save a dive")
        tap(s(R.string.support_ticket_send))
        waitForText(s(R.string.support_ticket_sent))
        // Exactly one ticket, of category bug, with the typed subject.
        assertEquals(listOf("bug" to "Crash"), server.supportTickets.map { it["category"] to it["subject"] })
    }

    @Test
    fun newSupportTopicIsSent() {
        start()
        tap(s(R.string.screen_help))
        tap(s(R.string.support_open_chat_menu_ios))
        type(s(R.string.support_topic_placeholder), "How do I log a night dive?")
        tap(s(R.string.support_open_chat_button))
        // A chat topic becomes a support ticket of category chat.
        eventually { server.supportTickets.singleOrNull()?.get("category") == "chat" }
    }

    @Test
    fun globalSearchFindsUsersAndPlaces() {
        server.addUser("rita@example.com", "secret123", mapOf("username" to "reefrita"))
        server.addDiveSite("Blue Reef")
        start("elronex://search")
        waitForText(s(R.string.search_intro_hint))
        // The only text field on the search screen; "reef" matches both a site name and a
        // username.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("reef")
        settle()
        waitForText("Blue Reef")
        waitForText("@reefrita")
    }

    @Test
    fun notificationsAreMarkedReadDeletedAndOpenTheirLinks() {
        val id = start()
        server.addNotification(id, "Trip confirmed", mapOf("actionUrl" to "elronex://settings", "createdAt" to "2026-01-02T00:00:00Z"))
        server.addNotification(id, "Old news", mapOf("createdAt" to "2026-01-01T00:00:00Z"))
        tap(s(R.string.screen_notifications))
        waitForText("Old news")
        compose.onNodeWithContentDescription(s(R.string.notifications_mark_all_read)).performClick()
        settle()
        // Every notification must be marked read on the server.
        eventually { server.notifications.all { it["isRead"] == true } }
        // The second delete button belongs to Old news, the older one listed below, since
        // afterwards only Trip confirmed is left.
        compose.onAllNodesWithContentDescription(s(R.string.notifications_delete))[1].performClick()
        settle()
        eventually { server.notifications.map { it["title"] } == listOf("Trip confirmed") }
        // Its actionUrl opens settings, and the API root field seen there shows the link worked.
        tap("Trip confirmed")
        waitForText(s(R.string.profile_debug_url_label))
    }

    @Test
    fun cropPanNeverUncoversTheSquare() {
        // A 400x200 image fills a 100 px square at scale 0.5: 200x100 shown, so only 50 px of sideways pan each way.
        assertEquals(Offset(50f, 0f), ProfileAvatarCropMath.clampOffset(Offset(80f, 30f), 400f, 200f, 100f, 1f))
        // Zoomed out to 0.75 it shows 150x75: 25 px of sideways pan, none up or down.
        assertEquals(Offset(-25f, 0f), ProfileAvatarCropMath.clampOffset(Offset(-40f, 20f), 400f, 200f, 100f, 0.75f))
    }
}
