package com.elronex.app.ui.explore

import androidx.compose.runtime.Composable

@Composable
internal fun MapFullscreenBackButton(
    innerNav: androidx.navigation.NavController
) {
    // Pops only the inner nav stack; with nothing to pop, popBackStack returns false and the click
    // does nothing.
    androidx.compose.material3.IconButton(
        onClick = { innerNav.popBackStack() }
    ) {
        androidx.compose.material3.Icon(
            painter = androidx.compose.ui.res.painterResource(
                com.elronex.app.R.drawable.ic_back
            ),
            contentDescription = "Atgal"
        )
    }
}
