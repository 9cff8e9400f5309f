/*
 * Keeps each route key as a compile-time string constant in one shared object.
 */
package com.elronex.app.ui

/**
 * Each const val is inlined where it is used, so changing a string here means recompiling its
 * callers.
 */
object Routes {
    const val Splash = "splash"
    const val Onboarding = "onboarding"
    const val Login = "login"
    const val Register = "register"
    const val Main = "main"
    const val ProfileOnboarding = "profile_onboarding"
    const val DiveCenterRegistration = "dive_center_registration"
    const val ChangePassword = "change_password"
    const val PartnerRegistration = "partner_registration"
    const val ForgotPassword = "forgot_password"
}
