/*
 * Draws the header row at the top of a screen: a bold headline-size title on the left, followed by
 * whatever composables the caller passes as actions, all centred vertically in one full-width row.
 */
package com.elronex.app.ui.main

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The large title row at the top of a shell tab, with optional actions on the right. */
@Composable
fun DiverTabScreenHeader(title: String, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all the width the actions leave over, so the actions keep
        // their natural size and stay at the right edge.
        Text(
            title,
            Modifier.weight(1f),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        // Actions run in the Row's scope, so callers can use RowScope modifiers such as weight or
        // align on them.
        actions()
    }
}
