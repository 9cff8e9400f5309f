package com.elronex.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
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
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Starts the stub server in-process and the app from MainActivity against it, as a person would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    /** A test's last state writes are applied before the next test's Compose waits for idle. */
    @get:Rule(order = 0)
    val applyLeftoverState = object : ExternalResource() { override fun before() = Snapshot.sendApplyNotifications() }

    @get:Rule(order = 1)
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
            .also {
                scenario = it
                // Spinners and polling loops never settle: the clock moves only in waitForText.
                compose.mainClock.autoAdvance = false
            }

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Runs the main looper (and so the splash delay and network answers) until the text shows. */
    fun waitForText(text: String, timeoutMs: Long = 15_000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            if (System.currentTimeMillis() > end) throw AssertionError("'$text' never showed")
            tick()
            Thread.sleep(10)
        }
    }

    /** Lets the app run until [check] holds: the stub's state, the store, or the screen. */
    fun eventually(what: String = "condition", check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("$what never held")
            tick()
            Thread.sleep(10)
        }
    }

    fun click(text: String) {
        waitForText(text)
        // The last one: a dialog's or menu's button over a screen row of the same name.
        compose.onAllNodesWithText(text, substring = true).onLast().press()
    }

    /**
     * Clicks through the node's click action where it has one, so rows below the fold need no scrolling
     * (performScrollTo never ends with the test clock held); else by a touch. A disabled control can't be
     * pressed, as a person can't tap it: the press waits for it to be enabled, and fails if it never is.
     */
    fun SemanticsNodeInteraction.press() {
        eventually("an enabled control") { SemanticsProperties.Disabled !in fetchSemanticsNode().config }
        if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()
        settle()
    }

    /** Lets the app run [ms] on the test clock and the main looper: recomposition, animations, answers. */
    fun settle(ms: Long = 1_000) = repeat((ms / 100).toInt()) { tick() }

    /**
     * 100 ms of the app: state written outside composition is applied (Compose's own applier is bound to the first
     * test's main looper), effects (the splash's delay) run on the test clock, which only moves when told to, then
     * the main looper. Nothing is drawn here, so a root's measure left for its next draw (a dialog's, after its
     * text fields are placed) is done as that draw would; Compose's wait for idle would wait for it forever.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun tick() {
        Snapshot.sendApplyNotifications()
        compose.runOnUiThread { compose.mainClock.advanceTimeBy(100) }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.runOnUiThread {
            windowViews().filter { it.isAttachedToWindow }.flatMap { composeRoots(it) }.filter { it.hasPendingMeasureOrLayout }
                .forEach { it.measureAndLayoutForTest() }
        }
    }

    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
