package com.elronex.app.ui.explore

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.elronex.app.util.DiveLogLocationHelper

/** Fine or coarse location granted. */
fun hasExploreLocationPermission(context: Context): Boolean = DiveLogLocationHelper.hasLocationPermission(context)

/** The newest last-known fix over all providers as (latitude, longitude); null without permission or fix. */
@SuppressLint("MissingPermission")
fun getLastKnownLocationForExplore(context: Context): Pair<Double, Double>? {
    if (!hasExploreLocationPermission(context)) return null
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    return lm.getProviders(true).mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }?.let { it.latitude to it.longitude }
}

/** The user's position when the screen opens (for the map's start and the list's distances). */
@Composable
fun rememberUserLatLngForMap(): Pair<Double, Double>? {
    val context = LocalContext.current
    return remember { getLastKnownLocationForExplore(context) }
}
