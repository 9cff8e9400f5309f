/*
 * Builds the registration screen by keeping email, password, visibility and terms acceptance in
 * local Compose state, deriving live validity and a strength meter from the trimmed values, and
 * passing all of it to RegisterFormContent inside AuthScaffold. Pressing register checks the
 * fields again, stores the error messages and calls AuthViewModel.register only when both fields
 * pass and the terms are accepted. The Google button goes through rememberGoogleSignInStarter to
 * viewModel.signInWithGoogle, which leads to "change_password" or "main". View model errors show
 * as snackbars and are then cleared.
 */
package com.elronex.app.ui.auth

import android.util.Patterns
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.components.AuthScaffold
import com.elronex.app.ui.theme.iosChromePageBackground
import kotlinx.coroutines.launch

/**
 * Entry composable for the "register" destination; nav is used both to leave the screen and to
 * remove it from the back stack.
 */
@Composable
fun RegisterRoute(
    nav: NavHostController,
    graph: AppGraph,
) {
    // viewModel() keeps one instance per ViewModelStoreOwner, so recompositions reuse the same
    // AuthViewModel rather than building a new one from graph.
    val viewModel: AuthViewModel = viewModel(factory = AuthViewModel.factory(graph))
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Keyed on the error, so a new message cancels and restarts the effect; showSnackbar suspends
    // until the snackbar goes away, and only then is the error cleared, which lets an identical
    // message appear again later.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    val pageBg = iosChromePageBackground()
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = pageBg,
        content = {
            val context = LocalContext.current
            var email by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            var passwordVisible by remember { mutableStateOf(false) }
            var termsAccepted by remember { mutableStateOf(false) }
            var emailError by remember { mutableStateOf<String?>(null) }
            var passwordError by remember { mutableStateOf<String?>(null) }
            val uriHandler = LocalUriHandler.current
            val siteUrl = "https://app.example".trimEnd('/')
            val webClientId = stringResource(R.string.google_oauth_web_client_id)
            val onGoogleResult: (Result<GoogleSignInAccountPayload>) -> Unit =
                remember(viewModel, nav, scope, graph) {
                    { result: Result<GoogleSignInAccountPayload> ->
                        result.onSuccess { payload ->
                            viewModel.signInWithGoogle(
                                idToken = payload.idToken,
                                email = payload.email,
                                firstName = payload.givenName,
                                lastName = payload.familyName,
                                fromRegistration = true,
                                onSuccess = { mustChangePassword ->
                                    if (mustChangePassword) {
                                        // launchSingleTop stops repeated successes from stacking
                                        // duplicate change_password entries; register stays on the
                                        // back stack below it.
                                        nav.navigate("change_password") { launchSingleTop = true }
                                    } else {
                                        // Popping up to "register" inclusively removes register
                                        // and anything above it, so going back from main does not
                                        // return here; entries below register are kept.
                                        nav.navigate("main") { popUpTo("register") { inclusive = true } }
                                    }
                                },
                            )
                        }
                        // On success exceptionOrNull is null, so this runs only on failure; a user
                        // cancelling the credential picker is ignored without a message.
                        result.exceptionOrNull()?.let { e ->
                            if (e !is GetCredentialCancellationException) {
                                // The result callback is not a suspend function, so showing the
                                // snackbar needs a coroutine from the composition's scope.
                                scope.launch {
                                    snackbarHostState.showSnackbar(googleSignInFailure(e, graph))
                                }
                            }
                        }
                    }
                }
            val startGoogleSignIn =
                rememberGoogleSignInStarter(
                    webClientId = webClientId,
                    onResult = onGoogleResult,
                )
            val trimmedEmail = email.trim()
            val trimmedPassword = password.trim()
            val emailValid = Patterns.EMAIL_ADDRESS.matcher(trimmedEmail).matches()
            val lengthOk = trimmedPassword.length >= 8
            val hasLetter = trimmedPassword.any { it.isLetter() }
            val hasDigit = trimmedPassword.any { it.isDigit() }
            val passwordValid = lengthOk && hasLetter && hasDigit
            // Fill level of the password strength indicator
            val passwordStrength =
                when {
                    // Meter fill by case: "abc" is shorter than 8 and gives 0.15, "abcdefgh" has
                    // no digit and gives 0.35, "abcd1234" gives 0.65, and "abcdefgh1234" (12
                    // chars) gives 1. A password of only spaces trims to empty and gives 0.
                    trimmedPassword.isEmpty() -> 0f
                    !lengthOk -> 0.15f
                    hasLetter && hasDigit -> if (trimmedPassword.length >= 12) 1f else 0.65f
                    else -> 0.35f
                }
            val passwordStrengthLabel =
                when {
                    trimmedPassword.isEmpty() -> ""
                    // Matches the fill rules: a valid password of 12 or more characters is strong,
                    // one of 8 to 11 is ok, and any other non-empty value is weak.
                    passwordValid ->
                        if (trimmedPassword.length >= 12) {
                            stringResource(R.string.auth_password_strong)
                        } else {
                            stringResource(R.string.auth_password_ok)
                        }
                    else -> stringResource(R.string.auth_password_weak)
                }
            val canSubmit = termsAccepted && emailValid && passwordValid && !state.isLoading
            AuthScaffold(
                stringResource(R.string.auth_registration_title),
                stringResource(R.string.auth_registration_subtitle),
            ) {
                // Each edit callback clears that field's error, so a message stays only until the
                // user changes the field.
                RegisterFormContent(
                    email = email,
                    password = password,
                    emailError = emailError,
                    passwordError = passwordError,
                    passwordVisible = passwordVisible,
                    onPasswordVisible = { passwordVisible = it },
                    termsAccepted = termsAccepted,
                    onTermsAcceptedChange = { termsAccepted = it },
                    onEmailChange = {
                        email = it
                        emailError = null
                    },
                    onPasswordChange = {
                        password = it
                        passwordError = null
                    },
                    passwordStrength = passwordStrength,
                    passwordStrengthLabel = passwordStrengthLabel,
                    hasLetter = hasLetter,
                    hasDigit = hasDigit,
                    canSubmit = canSubmit,
                    onGoogleClick = startGoogleSignIn,
                    onRegisterClick = {
                        val normalizedEmail = email.trim()
                        val normalizedPassword = password.trim()

                        emailError = when {
                            // Email is checked after trimming, the same way as the live
                            // emailValid, so surrounding spaces never cause an error.
                            normalizedEmail.isEmpty() -> context.getString(R.string.auth_err_email_required)
                            !Patterns.EMAIL_ADDRESS.matcher(normalizedEmail).matches() -> context.getString(R.string.auth_err_valid_email)
                            else -> null
                        }

                        passwordError = when {
                            // An empty password gets its own message. Every other failure,
                            // including being too short (for example "abc1"), gets the
                            // letter-and-digit message.
                            normalizedPassword.isEmpty() -> context.getString(R.string.auth_err_password_short)
                            normalizedPassword.length < 8 ||
                                normalizedPassword.none { it.isLetter() } ||
                                normalizedPassword.none(Char::isDigit) -> context.getString(R.string.auth_err_password_letter_digit)
                            else -> null
                        }

                        if (emailError == null && passwordError == null) {
                            // Field errors are set before this check, so they show even when the
                            // terms are unchecked; without acceptance the lambda returns and
                            // nothing is sent.
                            if (!termsAccepted) return@RegisterFormContent
                            // The trimmed values are sent, so what gets registered matches what
                            // was validated. When the view model calls the trailing lambda, it
                            // replaces register with main in the same way as the Google path.
                            viewModel.register(normalizedEmail, normalizedPassword, termsAccepted) {
                                nav.navigate("main") {
                                    popUpTo("register") { inclusive = true }
                                }
                            }
                        }
                    },
                    onLoginClick = { nav.popBackStack() },
                    onTermsClick = { uriHandler.openUri("$siteUrl/terms") },
                    onPrivacyClick = { uriHandler.openUri("$siteUrl/privacy") },
                    isLoading = state.isLoading,
                )
            }
        },
    )
}
