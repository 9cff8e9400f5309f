package com.elronex.app

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elronex.app.data.local.setHasCompletedOnboarding
import com.elronex.stub.StubServer
import com.elronex.stub.addUser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Starts the stub server in-process and the app from MainActivity against it, as a person would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    @get:Rule
    // Effects run on a standard test dispatcher: a coroutine resumed from I/O (the splash after reading the
    // session) continues on the main thread, not on the I/O thread.
    @OptIn(ExperimentalTestApi::class)
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    val server = StubServer().start()
    val app: ElroNexApp get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun pointAppAtStub() = runBlocking { app.graph.tokenStore.setApiBaseOverride(server.baseUrl) }

    @After
    fun stopAll() {
        scenario?.close()
        server.stop()
    }

    /** A user on the stub, signed in on the device as a stored session, past onboarding. */
    fun signedIn(email: String = "diver@example.com", fields: Map<String, Any?> = mapOf("diverProfile" to mapOf("onboardingCompleted" to true))): String =
        runBlocking {
            val id = server.addUser(email, "secret123", fields)
            app.graph.authRepository.login(email, "secret123")
            app.graph.tokenStore.setHasCompletedOnboarding(true)
            id
        }

    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent != null) ActivityScenario.launch<MainActivity>(intent) else ActivityScenario.launch(MainActivity::class.java))
            .also { scenario = it }

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Runs the main looper (and so the splash delay and network answers) until the text shows. */
    fun waitForText(text: String, timeoutMs: Long = 15_000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            if (System.currentTimeMillis() > end) throw AssertionError("'$text' never showed")
            // Compose runs effects (the splash's delay) on the test clock, which only moves when told to.
            compose.runOnUiThread { compose.mainClock.advanceTimeBy(100) }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text, substring = true).performClick()
    }
}
