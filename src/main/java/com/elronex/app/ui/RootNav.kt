/*
 * Builds the app's top-level navigation graph as one NavHost of string routes, starting at splash.
 * Every screen gets the same controller and AppGraph, so auth and onboarding screens move between
 * routes themselves. The main route hosts MainShell and handles its two exit callbacks, and both
 * lead to login.
 */
package com.elronex.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elronex.app.AppGraph
import com.elronex.app.ui.auth.ChangePasswordRoute
import com.elronex.app.ui.auth.DiveCenterRegistrationRoute
import com.elronex.app.ui.auth.ForgotPasswordRoute
import com.elronex.app.ui.auth.LoginRoute
import com.elronex.app.ui.auth.PartnerRegistrationRoute
import com.elronex.app.ui.auth.ProfileOnboardingRoute
import com.elronex.app.ui.auth.RegisterRoute
import com.elronex.app.ui.main.MainShell
import com.elronex.app.ui.onboarding.OnboardingRoute
import com.elronex.app.ui.splash.SplashRoute

@Composable
fun RootNav(graph: AppGraph) {
    // The controller and its back stack survive recomposition; MainShell receives it as
    // rootNav to reach these top-level routes.
    val nav = rememberNavController()
    // A navigate call with a route string not registered below fails at runtime, so renaming a
    // route here means renaming it wherever it is navigated to.
    NavHost(navController = nav, startDestination = "splash") {
        composable("splash") { SplashRoute(nav, graph) }
        composable("onboarding") { OnboardingRoute(nav, graph) }
        composable("login") { LoginRoute(nav, graph) }
        composable("forgot_password") { ForgotPasswordRoute(nav, graph) }
        composable("register") { RegisterRoute(nav, graph) }
        composable("profile_onboarding") { ProfileOnboardingRoute(nav, graph) }
        composable("partner_registration") { PartnerRegistrationRoute(nav, graph) }
        composable("dive_center_registration") { DiveCenterRegistrationRoute(nav, graph) }
        composable("change_password") { ChangePasswordRoute(nav, graph) }
        composable("main") {
            MainShell(
                graph = graph,
                rootNav = nav,
                onSessionExpired = {
                    nav.navigate("login") {
                        // With inclusive set to true, main itself is also popped, so Back from
                        // login cannot reopen the expired shell; entries below main stay.
                        popUpTo("main") { inclusive = true }
                    }
                },
                onLoggedOut = {
                    nav.navigate("login") {
                        // This matches the session-expiry path, so a logout also leaves no main
                        // entry to return to.
                        popUpTo("main") { inclusive = true }
                    }
                },
            )
        }
    }
}
