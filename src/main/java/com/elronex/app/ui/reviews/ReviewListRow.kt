/*
 * Renders one ReviewDto as a stacked block of the reviewer's name, a row of star icons for its
 * rating, and the review body, reading only from its argument and holding no state.
 */
package com.elronex.app.ui.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.data.remote.dto.ReviewDto

@Composable
fun ReviewListRow(r: ReviewDto) {
    // Trimming first means null, empty or whitespace-only names all fall back to the em dash, so
    // the title line never renders blank; " x " becomes "x".
    val name = r.userName?.trim().orEmpty().ifBlank { "—" }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    ) {
        Text(name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        Row(
            modifier = Modifier.padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // One star per rating point, clamped to 1..5
            repeat(r.rating.coerceIn(1, 5)) {
                // Stars are decorative with no content description, so accessibility services skip
                // them; a rating of 0 still draws one star and 7 draws five.
                Icon(
                    Icons.Default.Star,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFFF2C94C),
                )
            }
        }
        Text(
            text = r.text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
