/*
 * Resolves theme-dependent colors, sizes and shapes for iOS-styled Compose screens. Each
 * composable reads LocalElroNexDarkTheme during composition and returns either a DarkChrome token
 * or a light token from Explore, Profile or the MaterialTheme color scheme, so results follow that
 * local whenever it changes. exploreChromeColors bundles the choice into one ExploreChromeColors
 * value, while the smaller helpers each pick a single color. IosSegmentedButtonRowShell draws its
 * track with iosSegmentedControlTrackColor and hosts segment cells that can be styled with
 * iosSegmentedButtonColors. The IosDesign and iosHandoff objects hold fixed values shared by these
 * helpers and their callers.
 */
package com.elronex.app.ui.theme

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Fills all fifteen slots of ExploreChromeColors in one call so a screen reads one consistent
 * palette; it must run inside a composition because the theme local is read here.
 */
@Composable
fun exploreChromeColors(): ExploreChromeColors {
    val dark = LocalElroNexDarkTheme.current
    return if (dark) {
        // Dark mode has fewer tokens than light, so several slots share one: listBackground reuses
        // pageBackground, searchFill and filterInactiveFill reuse segmentTrack, filterSelectedFill
        // reuses segmentThumb, and navBarButtonFill reuses groupedSurface. Both shadow colors are
        // inline literals with no DarkChrome token.
        ExploreChromeColors(
            pageBackground = IosDesign.DarkChrome.pageBackground,
            listBackground = IosDesign.DarkChrome.pageBackground,
            segmentTrack = IosDesign.DarkChrome.segmentTrack,
            segmentThumb = IosDesign.DarkChrome.segmentThumb,
            searchFill = IosDesign.DarkChrome.segmentTrack,
            filterInactiveFill = IosDesign.DarkChrome.segmentTrack,
            filterSelectedFill = IosDesign.DarkChrome.segmentThumb,
            labelPrimary = Color.White,
            labelSecondary = IosDesign.DarkChrome.secondaryLabel,
            navBarButtonFill = IosDesign.DarkChrome.groupedSurface,
            navBarIconTint = Color.White,
            accentBlue = IosDesign.DarkChrome.systemBlue,
            mapAccent = IosDesign.DarkChrome.systemBlue,
            segmentShadowAmbient = Color(0x1AFFFFFF),
            segmentShadowSpot = Color(0x33000000),
        )
    } else {
        // Light mode maps each slot to its own Explore token.
        ExploreChromeColors(
            pageBackground = IosDesign.Explore.pageBackground,
            listBackground = IosDesign.Explore.listBackground,
            segmentTrack = IosDesign.Explore.segmentTrack,
            segmentThumb = IosDesign.Explore.segmentThumb,
            searchFill = IosDesign.Explore.searchFill,
            filterInactiveFill = IosDesign.Explore.filterInactiveFill,
            filterSelectedFill = IosDesign.Explore.filterSelectedFill,
            labelPrimary = IosDesign.Explore.labelPrimary,
            labelSecondary = IosDesign.Explore.labelSecondary,
            navBarButtonFill = IosDesign.Explore.navBarButtonFill,
            navBarIconTint = IosDesign.Explore.navBarIconTint,
            accentBlue = IosDesign.Explore.filterActiveBlue,
            mapAccent = IosDesign.Explore.mapAccent,
            segmentShadowAmbient = IosDesign.Explore.segmentShadowAmbient,
            segmentShadowSpot = IosDesign.Explore.segmentShadowSpot,
        )
    }
}

/** Page shell: dark chrome background in dark mode, Material background otherwise. */
@Composable
fun iosChromePageBackground(): Color = if (LocalElroNexDarkTheme.current) {
    IosDesign.DarkChrome.pageBackground
} else {
    MaterialTheme.colorScheme.background
}

/**
 * Background behind grouped forms: the profile page background on light, the chrome page background in dark mode.
 */
@Composable
fun iosGroupedFormPageBackground(): Color = if (LocalElroNexDarkTheme.current) {
    // Delegates to iosChromePageBackground, which reads the same local again and so returns
    // DarkChrome.pageBackground here; changing that helper changes both results.
    iosChromePageBackground()
} else {
    IosDesign.Profile.pageBackground
}

/**
 * Card fill for grouped sections: DarkChrome.groupedSurface in dark mode, the Material scheme
 * surface on light, so light cards follow whatever the app's MaterialTheme defines.
 */
@Composable
fun iosGroupedCardColor(): Color = if (LocalElroNexDarkTheme.current) {
    IosDesign.DarkChrome.groupedSurface
} else {
    MaterialTheme.colorScheme.surface
}

/** iOS system blue links / inline accents. */
@Composable
fun iosAccentLinkColor(): Color =
    if (LocalElroNexDarkTheme.current) IosDesign.DarkChrome.systemBlue else IosDesign.Explore.filterActiveBlue

/** Secondary / caption text on chrome: scheme [onSurfaceVariant] on light, dark chrome secondary label in dark. */
@Composable
fun iosSecondaryMutedTextColor(): Color =
    if (LocalElroNexDarkTheme.current) IosDesign.DarkChrome.secondaryLabel else MaterialTheme.colorScheme.onSurfaceVariant

/**
 * iOS-style palette for [androidx.compose.material3.SingleChoiceSegmentedButtonRow] cells.
 * Inactive segments use the thumb color; borders are transparent.
 */
@Composable
fun iosSegmentedButtonColors(): SegmentedButtonColors =
    if (LocalElroNexDarkTheme.current) {
        // Both branches pass transparent borders, so segments show only their fills against the
        // track. The dark inactive text is a literal color at 90% alpha rather than a DarkChrome
        // token.
        val transparent = Color.Transparent
        SegmentedButtonDefaults.colors(
            activeContainerColor = IosDesign.DarkChrome.systemBlue,
            activeContentColor = Color.White,
            activeBorderColor = transparent,
            inactiveContainerColor = IosDesign.DarkChrome.segmentThumb,
            inactiveContentColor = Color(0xFFEBEBF5).copy(alpha = 0.9f),
            inactiveBorderColor = transparent,
        )
    } else {
        // Light inactive text is labelPrimary at 70% alpha, and inactive cells take the white
        // thumb fill, so the selected cell stands out by its blue fill.
        val transparent = Color.Transparent
        SegmentedButtonDefaults.colors(
            activeContainerColor = IosDesign.Explore.filterActiveBlue,
            activeContentColor = Color.White,
            activeBorderColor = transparent,
            inactiveContainerColor = IosDesign.Explore.segmentThumb,
            inactiveContentColor = IosDesign.Explore.labelPrimary.copy(alpha = 0.7f),
            inactiveBorderColor = transparent,
        )
    }

/** Segmented-control track color for the current theme. */
@Composable
fun iosSegmentedControlTrackColor(): Color =
    if (LocalElroNexDarkTheme.current) IosDesign.DarkChrome.segmentTrack else IosDesign.Explore.segmentTrack

/**
 * Segmented pill: rounded track, inner padding and a minimum row height.
 */
@Composable
fun IosSegmentedButtonRowShell(
    modifier: Modifier = Modifier,
    space: Dp = SegmentedButtonDefaults.BorderWidth,
    minRowHeight: Dp = 44.dp,
    content: @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit,
) {
    // Track surface with 9dp corners, zero tonal and shadow elevation and no border, so the only
    // visible outline is the track color from iosSegmentedControlTrackColor.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(9.dp),
        color = iosSegmentedControlTrackColor(),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = null,
    ) {
        // defaultMinSize comes before padding, so the minimum covers the padded box: with the
        // default 44dp and 2dp vertical padding, segments get at least 40dp. space goes to the row
        // as the overlap between adjacent segments and defaults to the segmented border width.
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier
                .defaultMinSize(minHeight = minRowHeight)
                .padding(horizontal = 2.dp, vertical = 2.dp),
            space = space,
        ) {
            // content runs in SingleChoiceSegmentedButtonRowScope, which callers need in order to
            // place SegmentedButton cells.
            content()
        }
    }
}

/** iOS design tokens: fixed light/dark palettes (callers pick by [LocalElroNexDarkTheme]), sizes and shapes. */
object IosDesign {
    /**
     * Dark palette read by every dark branch above. Light branches never touch it.
     */
    object DarkChrome {
        val pageBackground = Color(0xFF000000)
        val groupedSurface = Color(0xFF1C1C1E)
        val segmentTrack = Color(0xFF2C2C2E)
        val segmentThumb = Color(0xFF636366)
        val label = Color.White
        val secondaryLabel = Color(0x99EBEBF5)
        val systemBlue = Color(0xFF0A84FF)
    }

    /**
     * Light palette for Explore screens. filterActiveBlue feeds the accentBlue slot,
     * iosAccentLinkColor and the active segment fill, while segmentThumb is reused for inactive
     * segment cells.
     */
    object Explore {
        val pageBackground = Color(0xFFF2F2F7)
        val listBackground = Color(0xFFFFFFFF)
        val segmentTrack = Color(0xFFE3E3E8)
        val segmentThumb = Color(0xFFFFFFFF)
        val searchFill = Color(0xFFE3E3E8)
        val filterInactiveFill = Color(0xFFE3E3E8)
        val filterSelectedFill = Color(0xFFFFFFFF)
        val labelPrimary = Color(0xFF000000)
        val labelSecondary = Color(0x993C3C43)
        val navBarButtonFill = Color(0xFFFFFFFF)
        val navBarIconTint = Color(0xFF1C1C1E)
        val filterActiveBlue = Color(0xFF007AFF)
        val mapAccent = Color(0xFF007AFF)
        val segmentShadowAmbient = Color(0x14000000)
        val segmentShadowSpot = Color(0x29000000)
    }

    /**
     * Light tokens for profile and grouped forms; pageBackground here is what
     * iosGroupedFormPageBackground returns on light.
     */
    object Profile {
        val pageBackground = Color(0xFFF2F2F7)
        val groupedSurface = Color(0xFFFFFFFF)
        val secondaryLabel = Color(0x993C3C43)
    }

    /**
     * Unlike the palettes above, Classic and Chat have no dark counterpart in this file, so
     * nothing here switches them by theme.
     */
    object Classic {
        val labelPrimary = Color(0xFF000000)
    }

    object Chat {
        val bubbleIncoming = Color(0xFFE9E9EB)
    }

    /**
     * Layout dimensions are plain dp values that do not depend on the theme, so light and dark
     * layouts share them.
     */
    val screenPadding = 16.dp
    val sectionSpacing = 16.dp
    val listRowPaddingH = 16.dp
    val listRowPaddingV = 12.dp
    val cardElevation = 1.dp
    val avatarSizeSmall = 40.dp
    val avatarSizeLarge = 56.dp
    val bubbleMaxWidth = 280.dp

    /**
     * Shapes are stored as ready RoundedCornerShape instances, so callers can pass them straight
     * to shape parameters.
     */
    val cardCorner = RoundedCornerShape(12.dp)
    val bubbleCorner = RoundedCornerShape(18.dp)
    val smallChipCorner = RoundedCornerShape(6.dp)
}

/** iOS light-mode separator (60,60,67 at 29%). */
val SfSeparatorLight = Color(0x4A3C3C43)

val IosSystemYellow = Color(0xFFFFCC00)

/** Spacing taken from the iOS design handoff. */
object iosHandoff {
    // Handoff spacing for forms and auth screens, kept apart from IosDesign; every value is a
    // fixed dp that does not depend on the theme.
    object spacing {
        val formFieldGap = 12.dp
        val rowVertical = 16.dp
        val primaryButtonHeight = 50.dp
        val authActionsTop = 24.dp
        val scrollSectionGap = 32.dp
    }
}
