/*
 * Shows an achievements progress header: a bold localized count line above a strip whose fill is
 * the unlocked share of the total.
 */
package com.elronex.app.ui.achievements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R

@Composable
fun AchievementsProgressContent(unlocked: Int, total: Int) {
    Column(modifier = Modifier.padding(16.dp)) {
        // The format resource receives unlocked first, then total.
        val progressLabel = stringResource(R.string.achievements_progress_format, unlocked, total)
        Text(progressLabel, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // The strip's progress is unlocked divided by total as floats, so 3 of 12 gives 0.25.
        Spacer(Modifier.height(8.dp))
        // The achievements progress bar.
        AchievementsStripProgress(progress = { unlocked.toFloat() / total.toFloat() }, color = UnlockedTint)
    }
}
