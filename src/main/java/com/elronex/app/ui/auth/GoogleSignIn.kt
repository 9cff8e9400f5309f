package com.elronex.app.ui.auth

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCustomCredentialOption
import com.elronex.app.AppGraph
import com.elronex.app.R
import kotlinx.coroutines.launch

/** What a Google account hands over: the ID token the server verifies, and the names for a new account. */
data class GoogleSignInAccountPayload(
    val idToken: String,
    val email: String?,
    val givenName: String?,
    val familyName: String?,
)

// Google ID credential through androidx.credentials alone (the googleid library's type and bundle keys).
private const val GOOGLE_ID = "com.google.android.libraries.identity.googleid."
private const val TYPE_GOOGLE_ID_TOKEN = GOOGLE_ID + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"

/**
 * Returns a function that asks Credential Manager for a Google ID token and passes the outcome to [onResult]:
 * "web_client_id_missing" without a client id, "no credential" when the answer is not a Google ID token.
 */
@Composable
fun rememberGoogleSignInStarter(
    webClientId: String,
    onResult: (Result<GoogleSignInAccountPayload>) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val callback by rememberUpdatedState(onResult)
    return remember(context, webClientId) {
        {
            scope.launch {
                callback(runCatching {
                    if (webClientId.isBlank()) throw IllegalStateException("web_client_id_missing")
                    val request = Bundle().apply {
                        putString(GOOGLE_ID + "BUNDLE_KEY_SERVER_CLIENT_ID", webClientId)
                        putBoolean(GOOGLE_ID + "BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", false)
                    }
                    val option = GetCustomCredentialOption(TYPE_GOOGLE_ID_TOKEN, request, request, false)
                    val credential = CredentialManager.create(context)
                        .getCredential(context, GetCredentialRequest(listOf(option))).credential
                    val data = (credential as? CustomCredential)?.takeIf { it.type == TYPE_GOOGLE_ID_TOKEN }?.data
                    val token = data?.getString(GOOGLE_ID + "BUNDLE_KEY_ID_TOKEN") ?: throw IllegalStateException("no credential")
                    GoogleSignInAccountPayload(
                        token,
                        data.getString(GOOGLE_ID + "BUNDLE_KEY_ID"),
                        data.getString(GOOGLE_ID + "BUNDLE_KEY_GIVEN_NAME"),
                        data.getString(GOOGLE_ID + "BUNDLE_KEY_FAMILY_NAME"),
                    )
                })
            }
        }
    }
}

/** The user's message for a failed Google sign-in (cancellation is filtered out by the callers). */
fun googleSignInFailure(e: Throwable, graph: AppGraph): String = graph.application.getString(
    when {
        e.message == "web_client_id_missing" -> R.string.auth_google_not_configured
        e.message?.contains("no credential", ignoreCase = true) == true -> R.string.auth_google_no_credentials
        else -> R.string.auth_google_failed
    },
)
