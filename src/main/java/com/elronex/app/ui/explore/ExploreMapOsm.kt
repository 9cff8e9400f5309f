package com.elronex.app.ui.explore

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.elronex.app.data.remote.dto.ExploreDiveSite
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

/** What the screens around the map may do to it once it exists. */
class ExploreMapActions(
    val zoomIn: () -> Unit,
    val zoomOut: () -> Unit,
    val centerOn: (lat: Double, lon: Double) -> Unit,
)

/**
 * OpenStreetMap view with one marker per place that has coordinates. A marker tap passes its place to
 * [onMarkerClick]; every pan or zoom reports the visible bounds (north, south, east, west) to [onBoundsChanged].
 */
@Composable
fun ExploreMapOsm(
    diveSites: List<ExploreDiveSite>,
    hasLocationPermission: Boolean,
    initialUserLocation: Pair<Double, Double>?,
    onMarkerClick: (ExploreDiveSite) -> Unit,
    onActionsReady: (ExploreMapActions) -> Unit,
    modifier: Modifier = Modifier.fillMaxSize(),
    onBoundsChanged: ((north: Double, south: Double, east: Double, west: Double) -> Unit)? = null,
) {
    val onClick = rememberUpdatedState(onMarkerClick)
    val onBounds = rememberUpdatedState(onBoundsChanged)
    AndroidView(
        modifier = modifier,
        factory = { ctx: Context ->
            Configuration.getInstance().userAgentValue = ctx.packageName
            MapView(ctx).apply {
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                setMinZoomLevel(3.0)
                setMaxZoomLevel(19.0)
                controller.setZoom(if (initialUserLocation != null) 9.0 else 3.0)
                controller.setCenter(initialUserLocation?.let { GeoPoint(it.first, it.second) } ?: GeoPoint(20.0, 0.0))
                if (hasLocationPermission) {
                    overlays.add(MyLocationNewOverlay(GpsMyLocationProvider(ctx), this).apply { enableMyLocation() })
                }
                val report = {
                    val box = boundingBox
                    onBounds.value?.invoke(box.latNorth, box.latSouth, box.lonEast, box.lonWest)
                }
                addOnFirstLayoutListener { _, _, _, _, _ -> report() }
                addMapListener(object : MapListener {
                    override fun onScroll(event: ScrollEvent?): Boolean { report(); return false }
                    override fun onZoom(event: ZoomEvent?): Boolean { report(); return false }
                })
                onActionsReady(
                    ExploreMapActions(
                        zoomIn = { controller.zoomIn() },
                        zoomOut = { controller.zoomOut() },
                        centerOn = { lat, lon -> controller.animateTo(GeoPoint(lat, lon)) },
                    ),
                )
            }
        },
        update = { mv ->
            mv.overlays.removeAll { it is Marker }
            diveSites.forEach { site ->
                val lat = site.latitude ?: return@forEach
                val lon = site.longitude ?: return@forEach
                mv.overlays.add(
                    Marker(mv).apply {
                        position = GeoPoint(lat, lon)
                        title = site.name
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        setOnMarkerClickListener { _, _ -> onClick.value(site); true }
                    },
                )
            }
            mv.invalidate()
        },
        onRelease = { it.onDetach() },
    )
}
