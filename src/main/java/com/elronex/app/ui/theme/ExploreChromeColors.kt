/*
 * Groups fifteen Compose colors into one immutable value, with data-class equality and copy().
 */
package com.elronex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * No parameter has a default, so each instance must supply all fifteen colors; copy() derives
 * variants that override only some.
 */
data class ExploreChromeColors(
    val pageBackground: Color,
    val listBackground: Color,
    val segmentTrack: Color,
    val segmentThumb: Color,
    val searchFill: Color,
    val filterInactiveFill: Color,
    val filterSelectedFill: Color,
    val labelPrimary: Color,
    val labelSecondary: Color,
    val navBarButtonFill: Color,
    val navBarIconTint: Color,
    val accentBlue: Color,
    val mapAccent: Color,
    val segmentShadowAmbient: Color,
    val segmentShadowSpot: Color
)
