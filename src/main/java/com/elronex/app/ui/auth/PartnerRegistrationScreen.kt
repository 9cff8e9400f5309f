/*
 * Builds the partner registration screen and a map for picking a location. The route keeps every
 * form field in remembered mutable state and works out whether coordinates are required. It hands
 * all of that, together with the view model, to PartnerRegistrationForm. It also watches the view
 * model's state, showing errors in a snackbar and a success message in a dialog. The map
 * composable wraps an osmdroid MapView: taps report coordinates through a callback, and one shared
 * marker is kept at the picked point.
 */
package com.elronex.app.ui.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.elroNexIosFilterChipColors
import com.elronex.app.ui.theme.elroNexIosOutlineTextFieldColors
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.ui.theme.iosGroupedFormPageBackground
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

@Composable
fun PartnerRegistrationRoute(
    nav: NavHostController,
    graph: AppGraph,
    kind: PartnerRegKind? = null,
) {
    // The view model is built by a factory from the app graph, and the remaining state in this
    // route lives only in composition.
    val vm: PartnerRegistrationViewModel = viewModel(factory = PartnerRegistrationViewModel.factory(graph))
    val uiState = vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A one-slot array holds the MapView created inside AndroidView, so the form can reach that
    // instance without it being observable state.
    val mapViewRef = remember { arrayOfNulls<MapView>(1) }

    // Keyed on kind, so a different route argument resets the selection; when kind is null the
    // chips start on DIVE_CENTER.
    val selectedKind = remember(kind) { mutableStateOf(kind ?: PartnerRegKind.DIVE_CENTER) }
    val shopType = remember { mutableStateOf(PartnerRegShopType.OFFLINE) }
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val contactEmail = remember { mutableStateOf("") }
    val contactPhone = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val website = remember { mutableStateOf("") }
    val pickedLat = remember { mutableStateOf<Double?>(null) }
    val pickedLng = remember { mutableStateOf<Double?>(null) }
    val isGeocoding = remember { mutableStateOf(false) }
    val consentAccepted = remember { mutableStateOf(false) }

    // A kind fixed by the route wins over the chip selection, which then has no effect on the
    // rules below.
    val effectiveKind = kind ?: selectedKind.value
    // Coordinates are required for a dive center and for an offline shop; for example, SHOP with
    // ONLINE gives false.
    val needCoords = effectiveKind == PartnerRegKind.DIVE_CENTER ||
        (effectiveKind == PartnerRegKind.SHOP && shopType.value == PartnerRegShopType.OFFLINE)

    // Switching to an online shop discards any picked point, so no coordinates carry over into
    // that mode; switching back does not restore them.
    LaunchedEffect(effectiveKind, shopType.value) {
        if (effectiveKind == PartnerRegKind.SHOP && shopType.value == PartnerRegShopType.ONLINE) {
            pickedLat.value = null
            pickedLng.value = null
        }
    }

    val uriHandler = LocalUriHandler.current
    // Trailing slashes are stripped from the base address.
    val legalBase = "https://legal-site.example".trimEnd('/')
    val pageBg = iosGroupedFormPageBackground()
    val colors = elroNexIosOutlineTextFieldColors()
    val chipColors = elroNexIosFilterChipColors()

    val errorMessage = uiState.value.error
    // Keyed on the message: once it is shown, clearing the error sets the key to null and the
    // effect exits early, so a later error, even the same text, relaunches it.
    LaunchedEffect(errorMessage) {
        val err = errorMessage ?: return@LaunchedEffect
        snackbar.showSnackbar(err)
        vm.clearError()
    }

    val successMsg = uiState.value.successMessage
    // The dialog stays up while successMessage is non-null; both dismissing and OK clear it before
    // popping back, so it does not reappear on recomposition.
    if (successMsg != null) {
        AlertDialog(
            onDismissRequest = {
                vm.clearSuccess()
                nav.popBackStack()
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.clearSuccess()
                    nav.popBackStack()
                }) {
                    Text(stringResource(R.string.common_ok))
                }
            },
            title = { Text(stringResource(R.string.partner_reg_success_title)) },
            text = { Text(successMsg) },
        )
    }

    Scaffold(
        containerColor = pageBg,
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = { PartnerRegistrationTopBar(pageBg, kind, nav) },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(pageBg)
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Because padding comes after verticalScroll, the vertical padding sits inside the
            // scrolling content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = IosDesign.screenPadding),
                    shape = IosDesign.cardCorner,
                    color = iosGroupedCardColor(),
                    shadowElevation = IosDesign.cardElevation,
                    tonalElevation = 0.dp,
                ) {
                    // PartnerRegistrationForm returns a composable lambda that the trailing ()
                    // invokes here; the arguments are positional, so their order must match its
                    // parameter list.
                    PartnerRegistrationForm(
                        kind,
                        needCoords,
                        colors,
                        mapViewRef,
                        scope,
                        context,
                        vm,
                        selectedKind,
                        chipColors,
                        shopType,
                        name,
                        description,
                        contactEmail,
                        contactPhone,
                        country,
                        city,
                        address,
                        website,
                        pickedLat,
                        pickedLng,
                        isGeocoding,
                        snackbar,
                        consentAccepted,
                        uriHandler,
                        legalBase,
                        uiState,
                    )()
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
fun DiveCenterRegistrationRoute(nav: NavHostController, graph: AppGraph) {
    // Fixing the kind to DIVE_CENTER makes effectiveKind ignore selectedKind, so coordinates are
    // always required on this route.
    PartnerRegistrationRoute(nav, graph, PartnerRegKind.DIVE_CENTER)
}

/** The map with a pin on the picked point; every tap picks new coordinates. */
@Composable
internal fun PartnerRegistrationLocationMap(
    lat: Double?,
    lng: Double?,
    mapViewRef: Array<MapView?>,
    onPick: (Double, Double) -> Unit,
) {
    // The marker sits in a one-slot array shared by the tap handler and the update block;
    // whichever runs first creates it, and both reuse it afterwards.
    val markerRef = remember { arrayOfNulls<Marker>(1) }
    // The tap listener is created once in factory, so it reads onPick through this state to always
    // call the latest callback.
    val onPickState = rememberUpdatedState(onPick)
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .height(220.dp)
            .clip(IosDesign.cardCorner),
        factory = { ctx: Context ->
            MapView(ctx).apply {
                // Publishes the new instance so the form can use the map.
                mapViewRef[0] = this
                setTileSource(TileSourceFactory.MAPNIK)
                setBuiltInZoomControls(false)
                setMultiTouchControls(true)
                isClickable = true
                isFocusable = true
                // Zoom is bounded between 3 and 19.
                setMinZoomLevel(3.0)
                setMaxZoomLevel(19.0)
                // Initial view only; update never recenters the map on a picked point.
                controller.setZoom(4.0)
                controller.setCenter(GeoPoint(25.0, -40.0))
                overlays.add(
                    MapEventsOverlay(
                        object : MapEventsReceiver {
                            override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
                                // A null point is not consumed, so the event falls through to
                                // other overlays.
                                if (p == null) return false
                                // The caller is told first; the marker is then moved right away
                                // instead of waiting for the recomposition that update would
                                // handle.
                                onPickState.value(p.latitude, p.longitude)
                                val mv = this@apply
                                // Anchor (0.5, 1) puts the bottom centre of the pin icon on the
                                // point.
                                val m = markerRef[0] ?: Marker(mv).also {
                                    it.setAnchor(0.5f, 1f)
                                    it.title = ""
                                    markerRef[0] = it
                                    mv.overlays.add(it)
                                }
                                m.position = GeoPoint(p.latitude, p.longitude)
                                mv.invalidate()
                                // Returning true consumes the tap.
                                return true
                            }

                            // Long presses are left unhandled.
                            override fun longPressHelper(p: GeoPoint?): Boolean = false
                        },
                    ),
                )
            }
        },
        update = { mv: MapView ->
            if (mapViewRef[0] == null) mapViewRef[0] = mv
            val la = lat
            val lo = lng
            if (la != null && lo != null) {
                // update runs on each recomposition and moves the marker only when both lat and
                // lng are set, for example after a tap round-trips through pickedLat and
                // pickedLng.
                val p = GeoPoint(la, lo)
                val m = markerRef[0] ?: Marker(mv).also {
                    it.setAnchor(0.5f, 1f)
                    it.title = ""
                    markerRef[0] = it
                    mv.overlays.add(it)
                }
                m.position = p
                // Redraws the map so the moved marker appears.
                mv.invalidate()
            }
        },
    )
}
