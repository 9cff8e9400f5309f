/*
 * MainShell hosts the signed-in part of the app inside a nested NavHost whose controller is
 * separate from the rootNav passed in. It builds one SessionViewModel from graph and shares it
 * with the destinations that take vm, while user state flows as Compose State. Two effects run
 * alongside the UI: one reports session expiry from the view model's boot error, the other asks
 * for the notification permission and syncs the push token when the user id changes. Most routes
 * map to entry functions that return a composable function value, which is then called with the
 * destination scope and back stack entry. PostRegistrationProWelcomeHost sits in the same Box over
 * the NavHost.
 */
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
import com.elronex.app.ui.diveeditor.DiveEditorRoute

@Composable
fun MainShell(
    graph: AppGraph,
    rootNav: NavController,
    onSessionExpired: () -> Unit,
    onLoggedOut: () -> Unit,
) {
    // This nested controller drives every route below; rootNav is handed only to the home and help
    // destinations, which is how they can reach the outer graph, for example on logout.
    val nav = rememberNavController()
    // The factory is built from graph, and viewModel returns the instance kept by the nearest
    // ViewModelStoreOwner, so each destination that receives vm sees the same session data.
    val vm: SessionViewModel = viewModel(factory = SessionViewModel.factory(graph))
    // The State object itself is kept so that AppHomeContent and the admin web panel can read it
    // on their own, while the delegated user below makes MainShell recompose when the user
    // changes.
    val userState = vm.user.collectAsState()
    val user by userState
    val preferDiverShellState = vm.preferDiverShell.collectAsState()
    val bootError by vm.bootError.collectAsState()
    val context = LocalContext.current
    // The result callback is empty, so a denial changes nothing here and the push token sync below
    // still runs.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // The flag is held in saved state, so it survives rotation and the prompt is not shown again.
    // It is not keyed by user, so once it is true, a later user id change in the same saved state
    // skips the prompt.
    var askedPostNotifications by rememberSaveable { mutableStateOf(false) }

    // The effect restarts on each new bootError value, and only the exact string "SESSION_EXPIRED"
    // triggers the callback; null or any other error is ignored here.
    LaunchedEffect(bootError) {
        if (bootError == "SESSION_EXPIRED") onSessionExpired()
    }

    // The key is the id, not the user object, so null to "u1" runs the effect, but a refreshed
    // user with the same id does not restart it.
    LaunchedEffect(user?.id) {
        if (user == null) return@LaunchedEffect
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never see
        // a prompt. The flag is set before the check, so a permission that is already granted also
        // counts as asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !askedPostNotifications) {
            askedPostNotifications = true
            val permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // launch only starts the system dialog and returns at once, so this sync runs on every
        // user id change without waiting for the user's answer.
        PushTokenRegistrar.syncCurrentTokenIfNeeded(graph)
    }

    Box(Modifier.fillMaxSize()) {
        // The app opens on "home". Every path argument is declared as a string, so navigating to
        // "trip_edit/42" delivers "42" as text under the key tripId.
        NavHost(navController = nav, startDestination = "home") {
        composable("home") {
            AppHomeContent(graph, nav, rootNav, vm, onLoggedOut, userState, preferDiverShellState)(this, it)
        }
        composable("trips") {
            MainShellTripsRoute(graph, nav)(this, it)
        }
        composable("trip_create") {
            CreateTripDestination(graph, nav)(this, it)
        }
        composable("course_create") {
            PartnerCourseEditorEntry(graph, nav)(this, it)
        }
        composable(
            "course_edit/{courseId}",
            arguments = listOf(navArgument("courseId") { type = NavType.StringType }),
        ) {
            MainShellPartnerCourseRoute(graph, nav)(this, it)
        }
        composable(
            "trip_edit/{tripId}",
            arguments = listOf(navArgument("tripId") { type = NavType.StringType }),
        ) {
            EditTripDestination(graph, nav)(this, it)
        }
        composable(
            "center_instructors/{centerId}",
            arguments = listOf(navArgument("centerId") { type = NavType.StringType }),
        ) {
            CenterInstructorsEntry(graph, nav)(this, it)
        }
        composable(
            "center_trips/{centerId}",
            arguments = listOf(navArgument("centerId") { type = NavType.StringType }),
        ) {
            CenterManagedTripsEntry(graph, nav)(this, it)
        }
        composable(
            "dive_center_public/{centerId}",
            arguments = listOf(navArgument("centerId") { type = NavType.StringType }),
        ) {
            MainShellCenterEntry(graph, nav)(this, it)
        }
        composable(
            "shop_public/{shopId}",
            arguments = listOf(navArgument("shopId") { type = NavType.StringType }),
        ) {
            MainShellShopEntry(graph, nav)(this, it)
        }
        composable(
            "trip_detail/{tripId}",
            arguments = listOf(navArgument("tripId") { type = NavType.StringType }),
        ) {
            MainShellTripEntry(graph, nav)(this, it)
        }
        composable("edit_profile") {
            // vm is passed so the edited profile can be reflected in the shared session state that
            // the home destination reads.
            MainShellEditProfileRoute(graph, nav, vm)(this, it)
        }
        composable("edit_profile_avatar_crop") {
            MainShellProfileAvatarCropRoute(nav)(this, it)
        }
        composable("search") {
            MainShellGlobalSearchRoute(graph, nav)(this, it)
        }
        composable(
            "user_profile/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.StringType }),
        ) {
            MainShellUserProfileRoute(graph, nav)(this, it)
        }
        composable(
            "instructor_public/{userId}/{centerId}",
            arguments = listOf(
                navArgument("userId") { type = NavType.StringType },
                navArgument("centerId") { type = NavType.StringType },
            ),
        ) {
            InstructorProfileDestination(graph, nav)(this, it)
        }
        composable("subscription") {
            SubscriptionDestination(graph, vm, nav)(this, it)
        }
        composable("certifications") {
            CertificationsDestination(graph, vm, nav)(this, it)
        }
        composable("gear_profiles") {
            GearProfilesDestination(graph, nav)(this, it)
        }
        composable("gear_profile_new") {
            GearProfileNewDestination(graph, nav)(this, it)
        }
        composable(
            "gear_profile_detail/{profileId}",
            arguments = listOf(navArgument("profileId") { type = NavType.StringType }),
        ) {
            // Unlike most routes, this entry and the settings entries below take the back stack
            // entry as an argument and are called directly instead of returning a function value.
            GearProfileDetailEntry(graph, nav, it)
        }
        composable(
            "gear_profile_item/{profileId}/{itemId}",
            arguments = listOf(
                navArgument("profileId") { type = NavType.StringType },
                navArgument("itemId") { type = NavType.StringType },
            ),
        ) {
            GearProfileItemEditEntry(graph, nav, it)
        }
        composable("privacy_settings") {
            PrivacySettingsEntry(graph, nav, it)
        }
        composable("notification_settings") {
            NotificationSettingsEntry(graph, nav, it)
        }
        composable("measurement_units") {
            MeasurementUnitsEntry(graph, nav, it)
        }
        composable("language_settings") {
            LanguageSettingsEntry(graph, nav, it)
        }
        composable("appearance_settings") {
            AppearanceSettingsEntry(graph, nav)(this, it)
        }
        composable("my_dive_site_contributions") {
            MyDiveSiteContributionsEntry(graph, nav)(this, it)
        }
        composable("my_bookings") {
            MyBookingsEntry(graph, nav)(this, it)
        }
        composable("dive_center_admin_profile") {
            DiveCenterAdminProfileEntry(graph, nav, vm)(this, it)
        }
        composable("help") {
            HelpEntry(nav, rootNav)(this, it)
        }
        composable("help_app_support_new_topic") {
            AppSupportTopicEntry(graph, nav)(this, it)
        }
        composable(
            "support_ticket_form/{category}",
            arguments = listOf(navArgument("category") { type = NavType.StringType }),
        ) {
            SupportTicketFormEntry(graph, nav)(this, it)
        }
        composable("notifications") {
            NotificationsEntry(graph, nav)(this, it)
        }
        // The settings, subscription, certifications and admin profile destinations receive vm so
        // they act on the same session as the rest of the shell.
        composable("settings") { SettingsEntry(graph, vm, nav)(this, it) }
        composable("statistics") { StatisticsEntry(graph, nav)(this, it) }
        composable("achievements") { AchievementsEntry(graph, nav)(this, it) }
        // This is a distinct route from "achievements": navigating without an id reaches
        // AchievementsEntry, and with one, for example "achievements/u1", it reaches
        // MainShellAchievementsRoute.
        composable(
            "achievements/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.StringType }),
        ) { MainShellAchievementsRoute(graph, nav)(this, it) }
        composable("admin_gear_management") {
            MainShellAdminGearRoute(graph, nav)(this, it)
        }
        composable("admin_shops_management") {
            MainShellAdminShopsRoute(graph, nav)(this, it)
        }
        composable("admin_booking_management") {
            MainShellAdminBookingRoute(graph, nav)(this, it)
        }
        composable("admin_booking_calendar") {
            MainShellAdminBookingCalendarRoute(graph, nav)(this, it)
        }
        composable("admin_affiliated_sites") {
            MainShellAdminAffiliatedSitesRoute(graph, nav)(this, it)
        }
        composable("admin_web_panel") {
            // This destination gets the raw userState rather than a snapshot, so it reads the
            // current user itself whenever that user changes.
            MainShellAdminWebPanelRoute(graph, nav, userState)(this, it)
        }
        composable("inventory") {
            MainShellInventoryRoute(graph, nav)(this, it)
        }
        composable(
            "inventory_item_detail/{itemId}",
            arguments = listOf(navArgument("itemId") { type = NavType.StringType }),
        ) {
            InventoryItemDetailComposable(graph, nav)(this, it)
        }
        composable(
            "inventory_ticket_detail/{ticketId}",
            arguments = listOf(navArgument("ticketId") { type = NavType.StringType }),
        ) {
            InventoryTicketDetailComposable(graph, nav)(this, it)
        }
        composable("map_fullscreen") {
            MapFullscreenComposable(graph, nav)(this, it)
        }
        // Both segments are path arguments, so a caller must supply the peer type before the peer
        // id, for example "business_chat/shop/7".
        composable(
            "business_chat/{peerType}/{peerId}",
            arguments = listOf(
                navArgument("peerType") { type = NavType.StringType },
                navArgument("peerId") { type = NavType.StringType },
            ),
        ) {
            BusinessChatComposable(graph, nav)(this, it)
        }
        // All four ids are path arguments, so a navigate call must supply each one in this exact
        // order: center, site, instructor, course.
        composable(
            "booking_wizard/{centerId}/{siteId}/{instructorId}/{courseId}",
            arguments = listOf(
                navArgument("centerId") { type = NavType.StringType },
                navArgument("siteId") { type = NavType.StringType },
                navArgument("instructorId") { type = NavType.StringType },
                navArgument("courseId") { type = NavType.StringType },
            ),
        ) {
            BookingWizardComposable(graph, nav)(this, it)
        }
        composable("dive_editor") {
            // The editor gets neither graph nor nav from the shell and is called with no
            // arguments.
            DiveEditorRoute()
        }
        }
        // Declared after the NavHost in the same Box, so it draws on top of whatever destination
        // is showing. It reads the delegated user, so it recomposes whenever the session user
        // changes.
        PostRegistrationProWelcomeHost(graph = graph, sessionUser = user)
    }
}
