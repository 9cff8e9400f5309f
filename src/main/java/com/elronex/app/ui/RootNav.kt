package com.elronex.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elronex.app.AppGraph
// [area-pending] import com.elronex.app.ui.auth.ChangePasswordRoute
// [area-pending] import com.elronex.app.ui.auth.DiveCenterRegistrationRoute
// [area-pending] import com.elronex.app.ui.auth.ForgotPasswordRoute
// [area-pending] import com.elronex.app.ui.auth.LoginRoute
// [area-pending] import com.elronex.app.ui.auth.PartnerRegistrationRoute
// [area-pending] import com.elronex.app.ui.auth.ProfileOnboardingRoute
// [area-pending] import com.elronex.app.ui.auth.RegisterRoute
// [area-pending] import com.elronex.app.ui.main.MainShell
// [area-pending] import com.elronex.app.ui.onboarding.OnboardingRoute
import com.elronex.app.ui.splash.SplashRoute

@Composable
fun RootNav(graph: AppGraph) {
    // The controller and its back stack survive recomposition; MainShell receives it as
    // rootNavController to reach these top-level routes.
    val nav = rememberNavController()
    // Route strings must match exactly the ones passed to nav.navigate; navigating to an
    // unregistered route throws.
    NavHost(navController = nav, startDestination = "splash") {
        composable("splash") { SplashRoute(nav, graph) }
// [area-pending]         composable("onboarding") { OnboardingRoute(nav, graph) }
// [area-pending]         composable("login") { LoginRoute(nav, graph) }
// [area-pending]         composable("forgot_password") { ForgotPasswordRoute(nav, graph) }
// [area-pending]         composable("register") { RegisterRoute(nav, graph) }
// [area-pending]         composable("profile_onboarding") { ProfileOnboardingRoute(nav, graph) }
// [area-pending]         composable("partner_registration") { PartnerRegistrationRoute(nav, graph) }
// [area-pending]         composable("dive_center_registration") { DiveCenterRegistrationRoute(nav, graph) }
// [area-pending]         composable("change_password") { ChangePasswordRoute(nav, graph) }
// [area-pending]         composable("main") {
// [area-pending]             MainShell(
// [area-pending]                 graph = graph,
// [area-pending]                 rootNavController = nav,
// [area-pending]                 onNavigateToCreateCenter = {
// [area-pending]                     nav.navigate("login") {
// [area-pending]                         // Inclusive pops "main" itself too, so Back on the login screen cannot
// [area-pending]                         // return to the shell.
// [area-pending]                         popUpTo("main") { inclusive = true }
// [area-pending]                     }
// [area-pending]                 },
// [area-pending]                 onLogout = {
// [area-pending]                     nav.navigate("login") {
// [area-pending]                         // Same inclusive pop, so the shell is not left on the back stack after
// [area-pending]                         // logout.
// [area-pending]                         popUpTo("main") { inclusive = true }
// [area-pending]                     }
// [area-pending]                 },
// [area-pending]             )
// [area-pending]         }
    }
}
