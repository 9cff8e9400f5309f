package com.elronex.app.ui.logbook

import android.content.Context

import com.elronex.app.util.DiveLogLocationHelper

/** Returns the last known device position, or null; the lookup itself lives in [DiveLogLocationHelper]. */
internal suspend fun lastKnownLatLngLookup(context: Context): Pair<Double, Double>? =
    DiveLogLocationHelper.getLastKnownLatLngOrNull(context)
