/*
 * Renders the login form and connects its actions to the auth view model. The view model's state
 * drives the sign-in button's enabled flag and label, and feeds the error snackbar. Email and
 * password are kept in local remembered state and sent to vm.login only when the button is
 * clicked. Google sign-in results come back through a remembered callback. On success it hands the
 * token to vm.signInWithGoogle; on failure it turns the error into a snackbar message. Navigation
 * happens only inside the completion callbacks that the view model invokes.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.components.AuthScaffold
import com.elronex.app.ui.theme.iosChromePageBackground
import com.elronex.app.ui.theme.iosHandoff
import kotlinx.coroutines.launch

/**
 * Login screen with email/password and Google sign-in; success goes to change_password when the user
 * must change it, else (e-mail login) to profile_onboarding or main as the splash decides.
 */
@Composable
fun LoginRoute(
    nav: NavHostController,
    graph: AppGraph,
) {
    val vm: AuthViewModel = viewModel(factory = AuthViewModel.factory(graph))
    val state by vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Keyed on state.error, so the effect restarts whenever a new error arrives. showSnackbar
    // suspends until the message is dismissed, so clearError runs only after that; this lets an
    // identical error be shown again later.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbar.showSnackbar(it)
            vm.clearError()
        }
    }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = iosChromePageBackground(),
    ) { _ ->
        val email = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val webClientId = stringResource(R.string.google_oauth_web_client_id)
        // Remembered with these keys so the starter keeps one callback instance across
        // recompositions; a new lambda is built only when vm, nav, scope or graph changes.
        val onGoogleResult: (Result<GoogleSignInAccountPayload>) -> Unit = remember(vm, nav, scope, graph) {
            { result: Result<GoogleSignInAccountPayload> ->
                result.onSuccess { payload ->
                    vm.signInWithGoogle(
                        payload.idToken,
                        payload.email,
                        payload.givenName,
                        payload.familyName,
                    ) { mustChangePassword ->
                        if (mustChangePassword) {
                            // No popUpTo here, so login stays on the back stack beneath the
                            // password change; launchSingleTop stops a repeated callback from
                            // stacking duplicate entries. Note that this Google path goes straight
                            // to "main" rather than through signedInRoute.
                            nav.navigate("change_password") { launchSingleTop = true }
                        } else {
                            nav.navigate("main") { popUpTo("login") { inclusive = true } }
                        }
                    }
                }
                // A user-cancelled credential request is silently ignored; every other failure
                // ends in a snackbar.
                result.onFailure { e ->
                    if (e is GetCredentialCancellationException) return@onFailure
                    // The launch is needed because showSnackbar is a suspend function and this
                    // callback is not.
                    scope.launch {
                        // The failure message is mapped case by case. A null message gives the
                        // generic error. The exact text "web_client_id_missing" gives the
                        // not-configured string. "No credential available" contains "no
                        // credential" when case is ignored, so it gives the no-credentials string.
                        // Any other message is shown as is.
                        val msg = when (e.message) {
                            null -> graph.application.getString(R.string.common_error)
                            "web_client_id_missing" -> graph.application.getString(R.string.auth_google_not_configured)
                            else -> if (e.message!!.contains("no credential", ignoreCase = true)) {
                                graph.application.getString(R.string.auth_google_no_credentials)
                            } else {
                                e.message!!
                            }
                        }
                        snackbar.showSnackbar(msg)
                    }
                }
            }
        }
        val startGoogleSignIn = rememberGoogleSignInStarter(webClientId, onGoogleResult)

        AuthScaffold(
            title = stringResource(R.string.auth_login_title),
            subtitle = stringResource(R.string.auth_login_subtitle),
        ) {
            // Each keystroke clears any pending error, so a stale message does not outlive the
            // edit that should correct it.
            OutlinedTextField(
                value = email.value,
                onValueChange = {
                    email.value = it
                    vm.clearError()
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_email_label)) },
                singleLine = true,
            )
            Spacer(Modifier.height(iosHandoff.spacing.formFieldGap))
            OutlinedTextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                    vm.clearError()
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_password_label)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            Spacer(Modifier.height(iosHandoff.spacing.rowVertical))
            Button(
                onClick = {
                    vm.login(email.value, password.value) { mustChangePassword ->
                        scope.launch {
                            // The route comes from signedInRoute using the must-change flag.
                            // popUpTo("login") with inclusive removes the login screen, so Back
                            // cannot return to it after sign-in.
                            nav.navigate(signedInRoute(graph, mustChangePassword)) { popUpTo("login") { inclusive = true } }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(iosHandoff.spacing.primaryButtonHeight),
                enabled = !state.isLoading,
            ) {
                Text(
                    if (state.isLoading) stringResource(R.string.auth_signing_in)
                    else stringResource(R.string.auth_sign_in),
                )
            }

            Spacer(Modifier.height(iosHandoff.spacing.authActionsTop))

            // The row receives the shared loading flag, and Google clicks start the remembered
            // credential flow.
            AuthContinueWithRow(
                loading = state.isLoading,
                onGoogleClick = startGoogleSignIn,
                onAppleClick = {},
            )

            Spacer(Modifier.height(iosHandoff.spacing.scrollSectionGap))

            // These secondary links push their destinations onto the stack without popping login,
            // so Back returns here.
            AuthSecondaryActionsFooter(
                onForgotPassword = { nav.navigate("forgot_password") },
                onSignUp = { nav.navigate("register") },
                onRegisterPartner = { nav.navigate("partner_registration") {} },
            )
        }
    }
}
