package com.elronex.app.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app's dark flag (from settings or the system), read by the iOS chrome helpers. */
val LocalElroNexDarkTheme = staticCompositionLocalOf { false }

private val LightColors = lightColorScheme(
    primary = IosDesign.Explore.filterActiveBlue,
    background = IosDesign.Explore.pageBackground,
    surface = IosDesign.Profile.groupedSurface,
    onSurfaceVariant = Color(0xFF6C6C70),
)

private val DarkColors = darkColorScheme(
    primary = IosDesign.DarkChrome.systemBlue,
    background = IosDesign.DarkChrome.pageBackground,
    surface = IosDesign.DarkChrome.groupedSurface,
    onSurfaceVariant = Color(0xFF8E8E93),
)

@Composable
fun ElroNexTheme(useDark: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalElroNexDarkTheme provides useDark) {
        MaterialTheme(colorScheme = if (useDark) DarkColors else LightColors, content = content)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun elroNexTopAppBarColors(): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = iosChromePageBackground(),
    scrolledContainerColor = iosChromePageBackground(),
    navigationIconContentColor = iosAccentLinkColor(),
    actionIconContentColor = iosAccentLinkColor(),
)

@Composable
fun elroNexIosFilterChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    selectedContainerColor = iosAccentLinkColor(),
    selectedLabelColor = Color.White,
    selectedLeadingIconColor = Color.White,
)

@Composable
fun elroNexIosOutlineTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = iosAccentLinkColor(),
    focusedLabelColor = iosAccentLinkColor(),
    cursorColor = iosAccentLinkColor(),
)

/** Round blue "+" button for partner top bars. */
@Composable
fun PartnerShellCircleAddButton(onClick: () -> Unit, contentDescription: String) {
    FilledIconButton(
        onClick = onClick,
        shape = CircleShape,
        colors = IconButtonDefaults.filledIconButtonColors(containerColor = iosAccentLinkColor(), contentColor = Color.White),
    ) {
        Icon(Icons.Filled.Add, contentDescription = contentDescription)
    }
}
