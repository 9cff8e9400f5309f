/*
 * Three password-reset steps, declared in order: email, code, new password.
 */
package com.elronex.app.ui.auth

enum class PasswordResetStep {
    EMAIL,
    VERIFICATION_CODE,
    NEW_PASSWORD,
}
