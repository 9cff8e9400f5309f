/*
 * Stateless sign-in and registration form pieces that only render the values given and report
 * input through callbacks. RegisterFormContent stacks an email field, AuthPasswordField, strength
 * feedback, the terms consent, a submit button, AuthContinueWithRow and a login link. The caller
 * computes the field errors, passwordStrength, hasLetter, hasDigit and canSubmit, and decides what
 * each click does.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor

/** "or" and the Google button. There is no Apple button on Android (no provider); [onAppleClick] is kept for the callers. */
@Composable
fun AuthContinueWithRow(loading: Boolean, onGoogleClick: () -> Unit, @Suppress("UNUSED_PARAMETER") onAppleClick: () -> Unit) {
    Text(stringResource(R.string.auth_or), color = iosSecondaryMutedTextColor())
    Spacer(Modifier.height(8.dp))
    // Disabled while a request runs, so Google sign-in cannot start twice.
    OutlinedButton(onClick = onGoogleClick, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
        Image(painterResource(R.drawable.ic_google_g_logo), stringResource(R.string.auth_google_logo_cd), Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.auth_continue_google))
    }
}

/**
 * Three text buttons in a fixed order, each forwarding straight to its own callback.
 */
@Composable
fun AuthSecondaryActionsFooter(onForgotPassword: () -> Unit, onSignUp: () -> Unit, onRegisterPartner: () -> Unit) {
    TextButton(onClick = onForgotPassword) { Text(stringResource(R.string.auth_forgot_password)) }
    TextButton(onClick = onSignUp) { Text(stringResource(R.string.auth_create_account)) }
    TextButton(onClick = onRegisterPartner) { Text(stringResource(R.string.partner_reg_title)) }
}

/** A password field with a show/hide toggle and its error under it. */
@Composable
internal fun AuthPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    error: String?,
    visible: Boolean,
    onVisible: (Boolean) -> Unit,
) {
    // isError and supportingText both come from error, so a null error shows neither an outline
    // nor a message. The caller owns visible and flips it through onVisible.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = { onVisible(!visible) }) {
                // The icon shows the available action: while the password is visible it offers
                // "hide".
                Icon(
                    if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    stringResource(if (visible) R.string.auth_password_hide else R.string.auth_password_show),
                )
            }
        },
    )
}

@Composable
fun RegisterFormContent(
    email: String,
    password: String,
    emailError: String?,
    passwordError: String?,
    passwordVisible: Boolean,
    onPasswordVisible: (Boolean) -> Unit,
    termsAccepted: Boolean,
    onTermsAcceptedChange: (Boolean) -> Unit,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    passwordStrength: Float,
    passwordStrengthLabel: String,
    hasLetter: Boolean,
    hasDigit: Boolean,
    canSubmit: Boolean,
    onGoogleClick: () -> Unit,
    onRegisterClick: () -> Unit,
    onLoginClick: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    isLoading: Boolean,
) {
    // Uses the same error pattern as the password field: a non-null emailError both marks the
    // field and shows the text.
    OutlinedTextField(
        value = email,
        onValueChange = onEmailChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.auth_email_label)) },
        singleLine = true,
        isError = emailError != null,
        supportingText = emailError?.let { { Text(it) } },
    )
    AuthPasswordField(password, onPasswordChange, stringResource(R.string.auth_password_label), passwordError, passwordVisible, onPasswordVisible)
    // Strength feedback appears only once something is typed. passwordStrength is passed straight
    // through as progress, which the bar reads on a 0 to 1 scale.
    if (password.isNotEmpty()) {
        LinearProgressIndicator(progress = { passwordStrength }, modifier = Modifier.fillMaxWidth())
        Text(
            stringResource(R.string.auth_password_strength) + ": " + passwordStrengthLabel,
            style = MaterialTheme.typography.bodySmall,
            color = iosSecondaryMutedTextColor(),
        )
        // Shown when either flag is false. For example "abcdef" has no digit, so the hint appears.
        if (!hasLetter || !hasDigit) {
            Text(stringResource(R.string.auth_err_password_letter_digit), style = MaterialTheme.typography.bodySmall, color = iosSecondaryMutedTextColor())
        }
    }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // The checkbox only reports changes. The Register button is enabled solely by canSubmit,
        // so the caller must include termsAccepted in it.
        Checkbox(checked = termsAccepted, onCheckedChange = onTermsAcceptedChange)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(0.dp)) {
            Text(stringResource(R.string.auth_consent_short), style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = onTermsClick) { Text(stringResource(R.string.legal_open_agreement)) }
            TextButton(onClick = onPrivacyClick) { Text(stringResource(R.string.legal_open_privacy)) }
        }
    }
    Button(onClick = onRegisterClick, enabled = canSubmit, modifier = Modifier.fillMaxWidth()) {
        // While loading, a 22dp spinner replaces the label, but the button is not disabled unless
        // canSubmit is false.
        if (isLoading) CircularProgressIndicator(Modifier.size(22.dp)) else Text(stringResource(R.string.auth_create_account))
    }
    Spacer(Modifier.height(16.dp))
    // The Apple callback is an empty lambda because AuthContinueWithRow never uses it.
    AuthContinueWithRow(loading = isLoading, onGoogleClick = onGoogleClick, onAppleClick = {})
    TextButton(onClick = onLoginClick) { Text(stringResource(R.string.auth_have_account)) }
}
