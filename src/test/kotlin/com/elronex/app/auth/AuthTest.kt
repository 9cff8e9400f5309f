/*
 * Tests sign-in, registration, password reset, forced password change, partner applications, a
 * Google sign-in failure and profile onboarding against the stub server. Most tests begin with
 * atLogin, which adds a stub user, marks the intro as done and launches to the login screen. The
 * type and tap helpers wait for a label and act on its node, and type also waits out a fading
 * screen so only one node carries the label. Assertions read the stub's users, reset codes and
 * partner applications, the token store and the auth repository's cached user.
 */
package com.elronex.app.auth

import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.app.R
import com.elronex.app.data.local.setHasCompletedOnboarding
import com.elronex.stub.addUser
import com.elronex.stub.partnerApplications
import com.elronex.stub.passwordResetCodes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.osmdroid.views.MapView
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/** The sign-in screens from the app's start (past the intro), against the stub server. */
class AuthTest : AppHarness() {
    /**
     * Replaces the whole field text rather than appending, so typing into the same label again
     * overwrites the earlier value, as the retry steps need.
     */
    private fun type(label: Int, value: String) {
        waitForText(string(label))
        // The screen left behind fades out first.
        repeat(30) { if (compose.onAllNodesWithText(string(label)).fetchSemanticsNodes().size > 1) tick() }
        compose.onNodeWithText(string(label)).performTextReplacement(value)
        settle()
    }

    /** Clicks through the node's click action, so rows below the small test screen need no scrolling. */
    private fun tap(label: Int) {
        waitForText(string(label))
        compose.onNodeWithText(string(label)).press()
        settle()
    }

    /**
     * Set only by atLogin. Tests that start through signedIn leave it unset, and reading it then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: ActivityScenario<MainActivity>

    /** A user on the stub and the app at its login screen, past the intro. */
    private fun atLogin(fields: Map<String, Any?> = emptyMap()): String {
        // Every login test uses this email and password. The fields argument adds flags such as
        // mustChangePassword or a diverProfile.
        val id = server.addUser("diver@example.com", "secret123", fields)
        // With intro onboarding marked done, launch skips the language and marketing pages and
        // lands on login.
        runBlocking { app.graph.tokenStore.setHasCompletedOnboarding(true) }
        activity = launch()
        waitForText(string(R.string.auth_login_title))
        return id
    }

    /** The partner form's name and contacts, in Malta. */
    private fun partnerContacts(name: String) {
        type(R.string.partner_reg_name, name)
        type(R.string.partner_reg_contact_email, "partner@example.com")
        type(R.string.partner_reg_contact_phone, "+356 555")
        type(R.string.partner_reg_country, "Malta")
        type(R.string.partner_reg_city, "Valletta")
    }

    private fun signIn(password: String) {
        type(R.string.auth_email_label, "diver@example.com")
        type(R.string.auth_password_label, password)
        tap(R.string.auth_sign_in)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        atLogin()
        signIn("wrong-pass1")
        waitForText(string(R.string.api_error_invalid_login))
        // A failed login must leave no access token behind.
        assertNull(runBlocking { app.graph.tokenStore.getAccessToken() })
        // Leaves the edited form: a test that ends on one keeps the next test's Compose from getting idle.
        tap(R.string.auth_create_account)
        waitForText(string(R.string.auth_registration_title))
    }

    @Test
    fun loginStoresTheSessionAndGoesOnToProfileOnboarding() {
        val id = atLogin()
        signIn("secret123")
        // Profile onboarding is not done yet, so the splash's rule sends the user there.
        waitForText(string(R.string.onboarding_profile_title))
        // The cached user must be the one atLogin created on the stub.
        assertEquals(id, runBlocking { app.graph.authRepository.cachedUser() }?.id)
    }

    @Test
    fun forcedPasswordChangeAfterLogin() {
        // mustChangePassword sends a successful login to the new-password form before anything
        // else.
        val id = atLogin(mapOf("mustChangePassword" to true))
        signIn("secret123")
        type(R.string.auth_new_password_label, "newpass123")
        type(R.string.auth_confirm_password_label, "newpass124")
        tap(R.string.auth_save_new_password)
        waitForText(string(R.string.auth_passwords_do_not_match))
        // Only the confirm field is retyped; the earlier new-password value stays.
        type(R.string.auth_confirm_password_label, "newpass123")
        tap(R.string.auth_save_new_password)
        waitForText(string(R.string.onboarding_profile_title))
        // The stub keeps the password as given, so the new one can be compared directly.
        assertEquals("newpass123", server.users.getValue(id)["password"])
    }

    @Test
    fun forgotPasswordInThreeStepsThenLoginWorks() {
        atLogin()
        tap(R.string.auth_forgot_password)
        type(R.string.auth_email_label, "diver@example.com")
        tap(R.string.auth_send_code)
        // A wrong code is rejected first. The real one is then read from the stub's
        // passwordResetCodes by email.
        type(R.string.auth_verification_code, "000000x")
        tap(R.string.auth_verify_code)
        waitForText(string(R.string.auth_err_code_invalid))
        type(R.string.auth_verification_code, server.passwordResetCodes.getValue("diver@example.com"))
        tap(R.string.auth_verify_code)
        type(R.string.auth_new_password_label, "fresh1234")
        type(R.string.auth_confirm_password_label, "fresh1234")
        tap(R.string.auth_save_new_password)
        waitForText(string(R.string.auth_login_title))
        signIn("fresh1234")
        waitForText(string(R.string.onboarding_profile_title))
    }

    @Test
    fun registerNeedsALetterAndADigit() {
        atLogin()
        tap(R.string.auth_create_account)
        type(R.string.auth_email_label, "new@example.com")
        type(R.string.auth_password_label, "abcdefgh")
        // Eight letters and no digit show the rule error while typing, without tapping submit.
        waitForText(string(R.string.auth_err_password_letter_digit))
        tap(R.string.auth_have_account)   // leaves the edited form, as above
        waitForText(string(R.string.auth_login_title))
    }

    @Test
    fun onlineShopAppliesAsPartner() {
        atLogin()
        tap(R.string.partner_reg_title)
        tap(R.string.partner_reg_kind_shop)
        tap(R.string.partner_reg_shop_online)
        partnerContacts("Reef Shop")
        compose.onNode(isToggleable()).press()
        settle()
        tap(R.string.partner_reg_submit)
        waitForText("Application for Reef Shop received")
        // An online shop is sent with shopType ONLINE. single() also fails if anything other than
        // exactly one application reached the stub.
        assertEquals("ONLINE", server.partnerApplications.single()["shopType"])
        tap(R.string.common_ok)
        waitForText(string(R.string.auth_login_title))
    }

    @Test
    fun diveCentreAppliesWithThePointTappedOnTheMap() {
        atLogin()
        tap(R.string.partner_reg_title)
        partnerContacts("Blue Dive")
        // A tap in the map's middle picks its centre (25, -40 at the start).
        activity.onActivity { a ->
            val map = generateSequence(listOf<View>(a.window.decorView)) { views -> views.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null } }
                .flatten().first { it is MapView }
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // A DOWN then an UP at the map's centre pixel, sharing downTime 0, make a single
                // tap.
                map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, map.width / 2f, map.height / 2f, 0))
            }
        }
        repeat(10) { tick() } // the tap is confirmed once no second one follows
        compose.onNode(isToggleable()).press()
        settle()
        tap(R.string.partner_reg_submit)
        waitForText("Application for Blue Dive received")
        val application = server.partnerApplications.single()
        assertEquals("DIVE_CENTER", application["kind"])
        // The picked point may differ from the map's start centre by up to 1.0 in each coordinate.
        assertEquals(25.0, application["latitude"] as Double, 1.0)
        assertEquals(-40.0, application["longitude"] as Double, 1.0)
    }

    @Test
    fun googleSignInWithoutAProviderShowsTheErrorAndStaysSignedOut() {
        atLogin()
        // This device has no credential service, nor a provider in the app.
        activity.onActivity { a -> Shadow.extract<ShadowContextImpl>(generateSequence(a as Context) { (it as? ContextWrapper)?.baseContext }.last()).removeSystemService(Context.CREDENTIAL_SERVICE) }
        tap(R.string.auth_continue_google)
        // Only the word provider is matched, not a full resource string.
        waitForText("provider")
        waitForText(string(R.string.auth_login_title))
        assertNull(runBlocking { app.graph.tokenStore.getAccessToken() })
    }

    @Test
    fun loginOfAnOnboardedUserOpensTheShell() {
        // A completed diver profile makes login go straight to the shell, shown by the logbook
        // tab.
        atLogin(mapOf("diverProfile" to mapOf("onboardingCompleted" to true)))
        signIn("secret123")
        waitForText(string(R.string.nav_logbook))
    }

    @Test
    fun registerSignsTheNewDiverInAndWelcomesThemToTheProTrial() {
        atLogin()
        tap(R.string.auth_create_account)
        type(R.string.auth_email_label, "new@example.com")
        type(R.string.auth_password_label, "abcd1234")
        compose.onNode(isToggleable()).press()
        // The form's button, below its title of the same name.
        compose.onAllNodesWithText(string(R.string.auth_create_account)).onLast().press()
        waitForText(string(R.string.nav_logbook))
        // single() also fails if more than one stub user has this email.
        val user = server.users.entries.single { it.value["email"] == "new@example.com" }
        assertEquals("TRIAL", user.value["subscriptionStatus"])
        // The shell welcomes the new diver to the Pro trial once.
        waitForText(string(R.string.pro_welcome_trial_body))
        tap(R.string.common_ok)
        // The dismissal is stored per user id, so the welcome does not show again for this diver.
        eventually { runBlocking { app.graph.tokenStore.isPostRegistrationProWelcomeDismissedForUser(user.key) } }
    }

    @Test
    fun profileOnboardingSavesAndOpensTheShell() {
        // Starts signed in with no diver profile, so launch opens profile onboarding directly
        // without going through the login screen.
        val id = signedIn("new@example.com", emptyMap())
        launch()
        // The leading @ and capitals are normalised; the stub later holds diver_one.
        type(R.string.onboarding_username, "@Diver_One")
        compose.onNodeWithText(string(R.string.onboarding_country)).performClick()
        settle()
        type(R.string.onboarding_country_search, "Malta")
        waitForText("Malta")
        // The typed search text also reads Malta, so the last match is taken as the result row.
        compose.onAllNodesWithText("Malta").onLast().press()
        settle()
        tap(R.string.onboarding_next)
        // Level, agency and dive count: one switch from each group (9 levels, 8 agencies, 6 ranges).
        waitForText(string(R.string.onboarding_agency))
        // With 9 levels at indices 0 to 8 and 8 agencies at 9 to 16, index 1 is the second level,
        // 9 the first agency and 17 the first dive-count range. The second level is saved as
        // OPEN_WATER.
        for (i in listOf(1, 9, 17)) compose.onAllNodes(isToggleable())[i].press()
        tap(R.string.onboarding_next)
        tap(R.string.onboarding_save_continue)
        waitForText(string(R.string.nav_logbook))
        val profile = server.users.getValue(id)["diverProfile"] as Map<*, *>
        assertEquals(listOf(true, "diver_one", "OPEN_WATER"), listOf(profile["onboardingCompleted"], profile["username"], profile["certificationLevel"]))
    }
}
