/*
 * Renders a dive center's name in bold, then an optional location line and an optional
 * description, both in the muted color. Each optional part brings its own spacer, so no gap is
 * left when that part is missing.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.data.remote.dto.DiveCenterItemDto

@Composable
internal fun DiveCenterAdminHeader(dto: DiveCenterItemDto, onPage: Color, muted: Color) {
    Text(
        text = dto.name,
        color = onPage,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
    )
    // Each part is trimmed and empty parts are dropped before joining. City " Lisbon " with a null
    // country gives "Lisbon", and an empty city with country "Portugal" gives "Portugal", so no
    // stray comma appears.
    val subtitle = listOfNotNull(dto.city?.trim(), dto.country?.trim())
        .filter { it.isNotEmpty() }
        .joinToString(", ")
    // The subtitle is empty when both parts are null or blank. In that case neither the spacer nor
    // the text is emitted.
    if (subtitle.isNotBlank()) {
        Spacer(Modifier.height(6.dp))
        Text(
            text = subtitle,
            color = muted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // A blank description is treated like null, and the spacer is placed inside the let so it
    // exists only together with the text.
    dto.description?.takeIf { it.isNotBlank() }?.let { desc ->
        Spacer(Modifier.height(10.dp))
        Text(
            text = desc,
            color = muted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
