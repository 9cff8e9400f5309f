/*
 * Password flows for the auth screens, built as composables with local remembered state and no
 * view model. signedInRoute picks the destination after sign-in. newPasswordError applies the
 * new-password rule and the confirmation match before any server call. ForgotPasswordRoute walks
 * through e-mail, code and new password. Each server call goes through one local helper that
 * guards a busy flag and shows failures in a snackbar. ChangePasswordRoute first reads the cached
 * user to learn whether the change is forced; until that read finishes, the form cannot be
 * submitted.
 */
package com.elronex.app.ui.auth

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.needsProfileOnboarding
import com.elronex.app.ui.components.AuthScaffold
import com.elronex.app.ui.theme.iosChromePageBackground
import kotlinx.coroutines.launch

/** Where a signed-in user goes next, by the splash's rules. */
internal suspend fun signedInRoute(graph: AppGraph, mustChangePassword: Boolean): String = when {
    // Order matters: a pending forced password change wins over profile onboarding. A missing
    // cached user, or one that needs no onboarding, goes to "main".
    mustChangePassword -> "change_password"
    graph.authRepository.cachedUser()?.needsProfileOnboarding() == true -> "profile_onboarding"
    else -> "main"
}

/** The registration rule for a new password (8+ characters, a letter and a digit), and the match with its confirmation. */
private fun newPasswordError(context: Context, password: String, confirmation: String): String? = when {
    // Checked in this order, with only the first problem returned. "abcdefgh" fails the
    // letter-and-digit rule, and "abc12345" against "abc12346" passes both rules but fails the
    // match. isLetter and isDigit are Unicode-aware, so non-Latin letters and digits count.
    password.length < 8 -> context.getString(R.string.auth_err_password_short)
    password.none { it.isLetter() } || password.none { it.isDigit() } -> context.getString(R.string.auth_err_password_letter_digit)
    password != confirmation -> context.getString(R.string.auth_passwords_do_not_match)
    else -> null
}

/** The new password and its confirmation, both checked on submit. */
@Composable
private fun NewPasswordFields(password: String, onPassword: (String) -> Unit, confirmation: String, onConfirmation: (String) -> Unit, error: String?) {
    // One visibility flag is shared by both fields, so toggling either one shows or hides both.
    // The error is shown only under the confirmation field.
    var visible by remember { mutableStateOf(false) }
    AuthPasswordField(password, onPassword, stringResource(R.string.auth_new_password_label), null, visible) { visible = it }
    AuthPasswordField(confirmation, onConfirmation, stringResource(R.string.auth_confirm_password_label), error, visible) { visible = it }
}

/** Forgot password: e-mail, then the code the server sent there, then the new password; back to login at the end. */
@Composable
fun ForgotPasswordRoute(nav: NavHostController, graph: AppGraph) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // step chooses which block is drawn. The typed e-mail and code stay in their own states across
    // steps, because the last server call needs all three values.
    var step by remember { mutableStateOf(PasswordResetStep.EMAIL) }
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val repo = graph.authRepository

    /** Runs one server step; a failure shows [failure] or the server's mapped message. */
    fun run(failure: Int? = null, call: suspend () -> Unit) {
        busy = true
        scope.launch {
            try {
                call()
            } catch (e: Exception) {
                // showSnackbar suspends until the snackbar is dismissed or times out, so busy
                // stays true, and the buttons stay disabled, while the error is on screen.
                snackbar.showSnackbar(failure?.let { context.getString(it) } ?: repo.parseErrorMessage(e))
            } finally {
                busy = false
            }
        }
    }

    // Serves both the first send and "send again". The step moves to the code entry only after the
    // request succeeds. The confirmation snackbar also keeps busy set until it closes.
    fun sendCode() = run {
        repo.requestPasswordReset(email)
        step = PasswordResetStep.VERIFICATION_CODE
        snackbar.showSnackbar(context.getString(R.string.auth_code_sent))
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = iosChromePageBackground()) { _ ->
        AuthScaffold(stringResource(R.string.auth_reset_title), stringResource(R.string.auth_reset_subtitle)) {
            when (step) {
                PasswordResetStep.EMAIL -> {
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.auth_email_label)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    )
                    // Only blankness is checked here; the e-mail format is left to the server.
                    Button(onClick = { sendCode() }, enabled = !busy && email.isNotBlank(), modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.auth_send_code))
                    }
                }
                PasswordResetStep.VERIFICATION_CODE -> {
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.auth_verification_code)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    Button(
                        onClick = {
                            run(R.string.auth_err_code_invalid) {
                                repo.verifyPasswordResetCode(email, code)
                                step = PasswordResetStep.NEW_PASSWORD
                            }
                        },
                        enabled = !busy && code.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.auth_verify_code)) }
                    TextButton(onClick = { sendCode() }, enabled = !busy) { Text(stringResource(R.string.auth_send_code_again)) }
                }
                PasswordResetStep.NEW_PASSWORD -> {
                    // Editing either field clears the shown error, so it reappears only on the
                    // next save attempt.
                    NewPasswordFields(password, { password = it; passwordError = null }, confirmation, { confirmation = it; passwordError = null }, passwordError)
                    Button(
                        onClick = {
                            passwordError = newPasswordError(context, password, confirmation)
                            if (passwordError == null) {
                                run {
                                    // Sends the e-mail and code from the earlier steps again with
                                    // the new password. The screen is popped only if the reset
                                    // succeeds.
                                    repo.resetPassword(email, code, password)
                                    nav.popBackStack()
                                }
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.auth_save_new_password)) }
                }
            }
            // The back button below moves to the previous PasswordResetStep by ordinal, so the
            // enum's declaration order must match the flow. Typed values are kept when stepping
            // back.
            Spacer(Modifier.height(8.dp))
            // Back steps through the flow, then leaves it.
            TextButton(onClick = {
                if (step == PasswordResetStep.EMAIL) nav.popBackStack() else step = PasswordResetStep.entries[step.ordinal - 1]
            }) { Text(stringResource(R.string.common_back)) }
        }
    }
}

/**
 * Change password, from the profile menu or forced after sign-in. A forced change (the stored user has
 * mustChangePassword) asks no current password and goes on as the splash would; otherwise it returns.
 */
@Composable
fun ChangePasswordRoute(nav: NavHostController, graph: AppGraph) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Stays null until the effect below has read the cached user. While null, the current-password
    // field is hidden and saving is disabled.
    var forced by remember { mutableStateOf<Boolean?>(null) }
    var current by remember { mutableStateOf("") }
    var currentVisible by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val repo = graph.authRepository
    // Runs once per entry into the screen; with no cached user the change counts as not forced.
    LaunchedEffect(Unit) { forced = repo.cachedUser()?.mustChangePassword == true }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = iosChromePageBackground()) { _ ->
        AuthScaffold(stringResource(R.string.profile_change_password), "") {
            // Tests for false rather than for not-true, so the field does not flash while forced
            // is still null.
            if (forced == false) {
                AuthPasswordField(current, { current = it }, stringResource(R.string.auth_current_password_label), null, currentVisible) {
                    currentVisible = it
                }
            }
            NewPasswordFields(password, { password = it; passwordError = null }, confirmation, { confirmation = it; passwordError = null }, passwordError)
            Button(
                onClick = {
                    passwordError = newPasswordError(context, password, confirmation)
                    if (passwordError != null) return@Button
                    busy = true
                    scope.launch {
                        try {
                            // The current password is sent only for a voluntary change; a forced
                            // change passes null.
                            repo.changePassword(current.takeIf { forced == false }, password)
                            if (forced == true) {
                                // Passes false so the route cannot lead back to "change_password".
                                // Popping up to the graph's id inclusively empties the back stack,
                                // so Back cannot return here. A user who still needs onboarding
                                // lands on "profile_onboarding".
                                nav.navigate(signedInRoute(graph, false)) { popUpTo(nav.graph.id) { inclusive = true } }
                            } else {
                                nav.popBackStack()
                            }
                        } catch (e: Exception) {
                            snackbar.showSnackbar(repo.parseErrorMessage(e))
                        } finally {
                            // Runs even after navigation or a failure snackbar, so the button is
                            // re-enabled.
                            busy = false
                        }
                    }
                },
                enabled = !busy && forced != null,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.auth_save_new_password)) }
        }
    }
}
