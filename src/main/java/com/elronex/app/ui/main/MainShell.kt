package com.elronex.app.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.elronex.app.AppGraph
import com.elronex.app.push.PushTokenRegistrar
import com.elronex.app.ui.auth.PostRegistrationProWelcomeHost

/**
 * Hosts every signed-in screen in its own nested NavController, with `rootNav` handed only to the
 * home and help screens so they can leave this shell. The session ViewModel is shared across
 * destinations here, and each user change triggers one-time setup.
 */
@Composable
fun MainShell(
    graph: AppGraph,
    rootNav: NavController,
    onSessionExpired: () -> Unit,
    onLoggedOut: () -> Unit,
) {
    // Routes below resolve against this inner controller, not `rootNav`, so a `navigate("home")`
    // on `rootNav` would not reach these destinations.
    val nav = rememberNavController()
    // Created once in this composable's scope and passed to several destinations, so home, profile
    // editing, subscription, certifications, settings and centre admin all see the same session
    // state.
    val vm: SessionViewModel = viewModel(factory = SessionViewModel.factory(graph))
    val user by vm.user.collectAsState()
    val preferDiverShell by vm.preferDiverShell.collectAsState()
    val bootError by vm.bootError.collectAsState()
    val context = LocalContext.current
    // The result is ignored; the request only gives the user the chance to grant it, and nothing
    // below waits for the answer.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Saveable, so a rotation or restored process does not prompt again; the prompt is at most
    // once per saved state, even if the user id later changes.
    var askedPostNotifications by rememberSaveable { mutableStateOf(false) }

    // Keyed on the value, so the callback fires once when the error becomes "SESSION_EXPIRED"; any
    // other error string is left for other screens to show.
    LaunchedEffect(bootError) {
        if (bootError == "SESSION_EXPIRED") onSessionExpired()
    }

    // Keyed on the id rather than the whole user, so profile edits do not re-run this, but signing
    // in or switching accounts does. With no user yet, neither the prompt nor the token sync runs.
    LaunchedEffect(user?.id) {
        if (user == null) return@LaunchedEffect
        // Notification posting is a runtime permission only from API 33; on older devices it is
        // granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !askedPostNotifications) {
            // Set before the check, so a user who already granted it, or who denies it, is not
            // asked again.
            askedPostNotifications = true
            val g = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            if (g != PackageManager.PERMISSION_GRANTED) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // Runs on every API level and whatever the permission outcome, since `launch` returns
        // before the user answers.
        PushTokenRegistrar.syncCurrentTokenIfNeeded(graph)
    }

    // The Box lets the welcome host, drawn after the NavHost, appear above whichever destination
    // is showing.
    Box(Modifier.fillMaxSize()) {
        NavHost(navController = nav, startDestination = "home") {
        composable("home") {
            homeScreen(
                graph = graph,
                nav = nav,
                rootNav = rootNav,
                vm = vm,
                onLoggedOut = onLoggedOut,
                user = user,
                preferDiverShell = preferDiverShell,
            )
        }
        composable("trips") {
            tripsScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable("trip_create") {
            tripCreateScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable("course_create") {
            courseCreateScreen(
                graph = graph,
                nav = nav,
            )
        }
        // Arguments are path segments, so a route built without a value for every placeholder
        // matches no destination.
        composable(
            "course_edit/{courseId}",
            arguments = listOf(navArgument("courseId") { type = NavType.StringType }),
        ) {
            courseEditScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "trip_edit/{tripId}",
            arguments = listOf(navArgument("tripId") { type = NavType.StringType }),
        ) {
            tripEditScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "center_instructors/{centerId}",
            arguments = listOf(navArgument("centerId") { type = NavType.StringType }),
        ) {
            centerInstructorsScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "center_trips/{centerId}",
            arguments = listOf(navArgument("centerId") { type = NavType.StringType }),
        ) {
            centerTripsScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "dive_center_public/{centerId}",
            arguments = listOf(navArgument("centerId") { type = NavType.StringType }),
        ) {
            diveCenterPublicScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "shop_public/{shopId}",
            arguments = listOf(navArgument("shopId") { type = NavType.StringType }),
        ) {
            shopPublicScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "trip_detail/{tripId}",
            arguments = listOf(navArgument("tripId") { type = NavType.StringType }),
        ) {
            tripDetailScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable("edit_profile") {
            editProfileScreen(
                graph = graph,
                nav = nav,
                vm = vm,
            )
        }
        composable("edit_profile_avatar_crop") {
            editProfileAvatarCropScreen(nav = nav)
        }
        composable("search") {
            searchScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "user_profile/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.StringType }),
        ) {
            userProfileScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "instructor_public/{userId}/{centerId}",
            arguments = listOf(
                navArgument("userId") { type = NavType.StringType },
                navArgument("centerId") { type = NavType.StringType },
            ),
        ) {
            instructorPublicScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable("subscription") {
            subscriptionScreen(graph = graph, vm = vm, nav = nav)
        }
        composable("certifications") {
            certificationsScreen(graph = graph, vm = vm, nav = nav)
        }
        composable("gear_profiles") {
            gearProfilesScreen(graph = graph, nav = nav)
        }
        composable("gear_profile_new") {
            gearProfileNewScreen(graph = graph, nav = nav)
        }
        composable(
            "gear_profile_detail/{profileId}",
            arguments = listOf(navArgument("profileId") { type = NavType.StringType }),
        ) {
            gearProfileDetailScreen(graph = graph, nav = nav)
        }
        composable(
            "gear_profile_item/{profileId}/{itemId}",
            arguments = listOf(
                navArgument("profileId") { type = NavType.StringType },
                navArgument("itemId") { type = NavType.StringType },
            ),
        ) {
            gearProfileItemScreen(graph = graph, nav = nav)
        }
        composable("privacy_settings") {
            privacySettingsScreen(graph = graph, nav = nav)
        }
        composable("notification_settings") {
            notificationSettingsScreen(graph = graph, nav = nav)
        }
        composable("measurement_units") {
            measurementUnitsScreen(graph = graph, nav = nav)
        }
        composable("language_settings") {
            languageSettingsScreen(graph = graph, nav = nav)
        }
        composable("appearance_settings") {
            appearanceSettingsScreen(graph = graph, nav = nav)
        }
        composable("my_dive_site_contributions") {
            myDiveSiteContributionsScreen(graph = graph, nav = nav)
        }
        composable("my_bookings") {
            myBookingsScreen(graph = graph, nav = nav)
        }
        composable("dive_center_admin_profile") {
            diveCenterAdminProfileScreen(
                graph = graph,
                nav = nav,
                vm = vm,
            )
        }
        composable("help") {
            helpScreen(nav = nav, rootNav = rootNav)
        }
        composable("help_app_support_new_topic") {
            helpAppSupportNewTopicScreen(graph = graph, nav = nav)
        }
        composable(
            "support_ticket_form/{category}",
            arguments = listOf(navArgument("category") { type = NavType.StringType }),
        ) {
            supportTicketFormScreen(graph = graph, nav = nav)
        }
        composable("notifications") {
            notificationsScreen(graph = graph, nav = nav)
        }
        composable("settings") { settingsScreen(graph = graph, vm = vm, nav = nav) }
        composable("statistics") { statisticsScreen(graph = graph, nav = nav) }
        composable("achievements") { achievementsScreen(graph = graph, nav = nav) }
        // Distinct from the bare "achievements" route; only a path with a trailing user segment
        // lands here.
        composable(
            "achievements/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.StringType }),
        ) { achievementsUserScreen(graph = graph, nav = nav) }
        composable("admin_gear_management") {
            adminGearManagementScreen(graph = graph, nav = nav)
        }
        composable("admin_shops_management") {
            adminShopsManagementScreen(graph = graph, nav = nav)
        }
        composable("admin_booking_management") {
            adminBookingManagementScreen(graph = graph, nav = nav)
        }
        composable("admin_booking_calendar") {
            adminBookingCalendarScreen(graph = graph, nav = nav)
        }
        composable("admin_affiliated_sites") {
            adminAffiliatedSitesScreen(graph = graph, nav = nav)
        }
        composable("admin_web_panel") {
            // This is the only destination besides home that receives the user directly rather
            // than loading it itself.
            adminWebPanelScreen(graph = graph, nav = nav, user = user)
        }
        composable("inventory") {
            inventoryScreen(graph = graph, nav = nav)
        }
        composable(
            "inventory_item_detail/{itemId}",
            arguments = listOf(navArgument("itemId") { type = NavType.StringType }),
        ) {
            inventoryItemDetailScreen(graph = graph, nav = nav)
        }
        composable(
            "inventory_ticket_detail/{ticketId}",
            arguments = listOf(navArgument("ticketId") { type = NavType.StringType }),
        ) {
            inventoryTicketDetailScreen(graph = graph, nav = nav)
        }
        composable("map_fullscreen") {
            mapFullscreenScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable(
            "business_chat/{peerType}/{peerId}",
            arguments = listOf(
                navArgument("peerType") { type = NavType.StringType },
                navArgument("peerId") { type = NavType.StringType },
            ),
        ) {
            businessChatScreen(
                graph = graph,
                nav = nav,
            )
        }
        // All four ids are required path segments; a caller without one of them must still supply
        // some segment, or the route will not match.
        composable(
            "booking_wizard/{centerId}/{siteId}/{instructorId}/{courseId}",
            arguments = listOf(
                navArgument("centerId") { type = NavType.StringType },
                navArgument("siteId") { type = NavType.StringType },
                navArgument("instructorId") { type = NavType.StringType },
                navArgument("courseId") { type = NavType.StringType },
            ),
        ) {
            bookingWizardScreen(
                graph = graph,
                nav = nav,
            )
        }
        composable("dive_editor") {
            diveEditorScreen(nav = nav)
        }
        }
        // Sits outside the NavHost, so it stays present across navigation and recomposes whenever
        // `user` changes.
        PostRegistrationProWelcomeHost(graph = graph, user = user)
    }
}
