/*
 * Shows a full-screen map of explore entries with a top bar, zoom and locate controls, and a
 * bottom sheet for a tapped dive site. Entries are loaded once on entry, again whenever the app
 * language tag changes after its first emission, and again from the retry button after a failure.
 * Three states drive the body: while loading a spinner shows, a non-null error shows its message
 * with retry, and otherwise the map and its control overlay are drawn. The map hands back an
 * actions object through onActionsReady, and the zoom and locate controls call through it, doing
 * nothing until it has arrived. Tapping locate without permission marks a pending request and asks
 * for location, and the permission callback centers the map only while that request is still
 * pending.
 */
package com.elronex.app.ui.explore

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.data.remote.dto.ExploreItemKind
import com.elronex.app.ui.navigation.InnerRoutes
import com.elronex.app.ui.theme.ExploreChromeColors
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import com.elronex.app.ui.theme.exploreChromeColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Loads the first page (up to 200 entries) in the app language, falling back to English. */
internal suspend fun loadDiveSitesForMap(graph: AppGraph): List<ExploreDiveSite> {
    // A whitespace-only tag counts as blank too, so it also becomes "en"; any other tag is passed
    // through unchanged.
    val lang = graph.tokenStore.getAppLanguageTag().ifBlank { "en" }
    // A new repository is built on each call; its exceptions are not caught here but by each
    // caller.
    return ExploreRepository(graph).getDiveSites(lang, 1, 200)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapFullscreenRoute(graph: AppGraph, innerNav: NavController) {
    val exploreChrome = exploreChromeColors()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var diveSites by remember { mutableStateOf<List<ExploreDiveSite>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Stays null until the map reports its actions, so zoom and locate taps made before that fall
    // through the safe calls and are ignored.
    var mapActions by remember { mutableStateOf<ExploreMapActions?>(null) }
    // Set only by a locate tap that lacks permission and cleared only when a grant arrives, so the
    // permission callback centers the map only for a request that came from locate.
    var pendingCenterOnUser by remember { mutableStateOf(false) }
    val userLatLng = rememberUserLatLngForMap()
    // Kept as a State object rather than only a delegate so that SiteSheetContent receives the
    // same state that the sheet's dismiss callback clears.
    val selectedDiveSiteState = remember { mutableStateOf<ExploreDiveSite?>(null) }
    var selectedDiveSite by selectedDiveSiteState

    // Keyed on Unit, this runs once while the route stays in composition, and finally clears
    // loading whether the load succeeds or fails.
    LaunchedEffect(Unit) {
        loading = true
        loadError = null
        try {
            diveSites = loadDiveSitesForMap(graph)
        } catch (e: Throwable) {
            // A message-less exception gets the generic common_error text.
            loadError = e.message ?: context.getString(R.string.common_error)
        } finally {
            loading = false
        }
    }

    // Reload when the app language changes (the initial value is skipped).
    LaunchedEffect(Unit) {
        // Because distinctUntilChanged follows drop, with emissions "en", "de", "de" the "en" is
        // dropped, "de" reloads once, and the repeated "de" is filtered out.
        graph.tokenStore.appLanguageTagFlow
            .drop(1)
            .distinctUntilChanged()
            .collectLatest {
                // Each language change starts its own load, and a newer change cancels a load still
                // running, so an answer in the previous language never replaces the newer one.
                try {
                    diveSites = loadDiveSitesForMap(graph)
                    // Clearing the error after a success switches the body from the error view
                    // back to the map.
                    loadError = null
                } catch (e: CancellationException) {
                    // The cancellation is rethrown so that collectLatest can stop the older load;
                    // the Throwable branch below would otherwise swallow it.
                    throw e
                } catch (e: Throwable) {
                    // The loading flag is not touched here, so the map stays on screen during a
                    // language reload. A failure switches to the error view, with a generic text
                    // when the exception has no message.
                    loadError = e.message ?: context.getString(R.string.common_error)
                }
            }
    }

    // A permission missing from the result map reads as null, and the == true comparison turns
    // that into false.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        val fine = grants[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val coarse = grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        // Either grant is enough; without any grant, or without a pending locate tap, the callback
        // does nothing.
        if ((fine || coarse) && pendingCenterOnUser) {
            pendingCenterOnUser = false
            // A null location leaves the map where it is, although the pending flag has already
            // been cleared.
            val loc = getLastKnownLocationForExplore(context)
            if (loc != null) {
                mapActions?.centerOn?.invoke(loc.first, loc.second)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.explore_map_fullscreen_title)) },
                navigationIcon = { MapFullscreenBackButton(innerNav) },
                colors = elroNexTopAppBarColors(),
            )
        },
        containerColor = exploreChrome.listBackground,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .clipToBounds()
                .background(exploreChrome.listBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            // Loading is checked first, so the spinner wins over a stale error, and a language
            // reload, which never sets loading, leaves the map visible.
            when {
                loading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                loadError != null -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // loadError is a delegated var, so the null check above cannot smart-cast
                        // it and the elvis only satisfies the type.
                        Text(loadError ?: "", color = MaterialTheme.colorScheme.error)
                        TextButton(
                            onClick = {
                                scope.launch {
                                    loading = true
                                    loadError = null
                                    try {
                                        diveSites = loadDiveSitesForMap(graph)
                                    } catch (e: Throwable) {
                                        loadError = e.message ?: context.getString(R.string.common_error)
                                    } finally {
                                        loading = false
                                    }
                                }
                            },
                        ) { Text(stringResource(R.string.common_retry)) }
                    }
                }
                else -> {
                    // hasExploreLocationPermission is read again on each recomposition, so a grant
                    // shows up once the body recomposes.
                    ExploreMapOsm(
                        diveSites = diveSites,
                        hasLocationPermission = hasExploreLocationPermission(context),
                        initialUserLocation = userLatLng,
                        onMarkerClick = { site ->
                            when (site.kind) {
                                // Only dive sites open the bottom sheet; centers and shops leave
                                // for their public screens using the same id field.
                                ExploreItemKind.DIVE_SITE -> selectedDiveSite = site
                                ExploreItemKind.DIVE_CENTER -> {
                                    innerNav.navigate(
                                        InnerRoutes.diveCenterPublic(site.id),
                                    )
                                }
                                ExploreItemKind.SHOP -> {
                                    innerNav.navigate(
                                        InnerRoutes.shopPublic(site.id),
                                    )
                                }
                            }
                        },
                        onActionsReady = { mapActions = it },
                    )
                    // Placed after the map inside the same Box, the controls are drawn on top of
                    // it.
                    MapFullscreenControls(
                        chrome = exploreChrome,
                        onZoomIn = { mapActions?.zoomIn?.invoke() },
                        onZoomOut = { mapActions?.zoomOut?.invoke() },
                        onLocate = {
                            if (hasExploreLocationPermission(context)) {
                                // With permission already held, centering happens right away and
                                // the pending flag is left alone.
                                val loc = getLastKnownLocationForExplore(context)
                                if (loc != null) {
                                    mapActions?.centerOn?.invoke(loc.first, loc.second)
                                }
                            } else {
                                // The flag is set before launching so that the callback sees it
                                // when the result arrives.
                                pendingCenterOnUser = true
                                locationPermissionLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                    ),
                                )
                            }
                        },
                    )
                }
            }
        }
        // Copying the state to a local val lets the null check smart-cast it for the sheet
        // content.
        val selected = selectedDiveSite
        if (selected != null) {
            // The sheet sits outside the Box, so it appears over the map, spinner or error view
            // alike.
            ModalBottomSheet(
                onDismissRequest = { selectedDiveSite = null },
            ) {
                SiteSheetContent(selected, selectedDiveSiteState)
            }
        }
    }
}

/**
 * Draws the map overlay: a zoom pill at the top right and a round locate button at the bottom
 * right, each only forwarding its click to the given callback.
 */
@Composable
private fun MapFullscreenControls(
    chrome: ExploreChromeColors,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onLocate: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // SpaceBetween pushes the two groups to the top and bottom, End keeps both on the right edge,
    // and the two paddings add up to 40dp at the bottom and 16dp elsewhere.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
    ) {
        // The 22dp corner radius is half of the 44dp width, so both ends are fully rounded; the
        // shadow comes before the clip, so it is drawn outside the clipped shape.
        Column(
            modifier = Modifier
                .padding(top = 12.dp)
                .width(44.dp)
                .shadow(3.dp, RoundedCornerShape(22.dp))
                .clip(RoundedCornerShape(22.dp))
                .background(cs.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            IconButton(onClick = onZoomIn, modifier = Modifier.size(44.dp)) {
                Icon(Icons.Default.Add, contentDescription = null, tint = chrome.mapAccent)
            }
            // The divider uses the outline color at 22% alpha, just enough to separate the two
            // buttons.
            HorizontalDivider(
                thickness = 1.dp,
                color = cs.outline.copy(alpha = 0.22f),
            )
            IconButton(onClick = onZoomOut, modifier = Modifier.size(44.dp)) {
                Icon(Icons.Default.Remove, contentDescription = null, tint = chrome.mapAccent)
            }
        }
        // The clickable comes after the clip, so its touch ripple stays inside the 52dp circle.
        Box(
            modifier = Modifier
                .size(52.dp)
                .shadow(4.dp, CircleShape)
                .clip(CircleShape)
                .background(cs.surface)
                .clickable(onClick = onLocate),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.Navigation,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = chrome.mapAccent,
            )
        }
    }
}
