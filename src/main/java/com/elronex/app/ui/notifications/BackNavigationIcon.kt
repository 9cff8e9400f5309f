package com.elronex.app.ui.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun BackNavigationIcon(
    innerNav: NavController,
) {
    // Returns false and does nothing when the back stack has nothing to pop; the result is
    // ignored.
    IconButton(onClick = { innerNav.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
    }
}
