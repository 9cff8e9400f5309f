/*
 * Shows achievements in a scaffold with a back button and a refresh action. The list shows an
 * error line when one is set, then a header with the unlocked count, then one row per achievement.
 * State comes from AchievementsViewModel and is collected as Compose state, so the list redraws
 * when the model emits. A card shows the unlock date once the achievement is unlocked and its time
 * is known; otherwise it shows a progress bar and the "current/target" text.
 */
package com.elronex.app.ui.achievements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.theme.IosSystemYellow
import java.text.DateFormat
import java.util.Date

/**
 * The fields are independent: an error is shown above whatever achievement list the state still
 * holds.
 */
data class AchievementsUiState(
    val isLoading: Boolean = false,
    val achievements: List<AchievementUi> = emptyList(),
    val error: String? = null,
)

/**
 * Used for unlocked icons and for every progress bar alike.
 */
val UnlockedTint: Color = IosSystemYellow

/** The signed-in user's achievements, or another user's when targetUserId is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AchievementsRoute(graph: AppGraph, nav: NavController, targetUserId: String? = null) {
    // The key includes targetUserId, so each viewed user gets a separate view model; the user's
    // own list uses "achievements:null".
    val model: AchievementsViewModel = viewModel(
        key = "achievements:$targetUserId",
        factory = AchievementsViewModel.factory(graph, graph.application, targetUserId),
    )
    val state = model.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_achievements)) },
                navigationIcon = { AchievementsBackButton(nav) },
                actions = { AchievementsRefreshButton(model, state) },
            )
        },
    ) { pad ->
        val items = state.value.achievements
        LazyColumn(Modifier.fillMaxSize().padding(pad)) {
            // The error goes first, so it stays above the header and the rows.
            state.value.error?.let { e ->
                item { Text(e, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            }
            if (items.isNotEmpty()) {
                // The header appears only when there is at least one achievement; for example, 3
                // unlocked of 7 passes 3 and 7.
                item { AchievementsProgressContent(items.count { it.unlocked }, items.size) }
            }
            // Rows are keyed by achievement id, and LazyColumn rejects duplicate keys, so ids must
            // be unique within the list.
            items(
                count = items.size,
                key = { items[it].id },
                contentType = ContentTypeLookup(NullContentType, items),
            ) { index -> AchievementItemContent(items, index) }
        }
    }
}

@Composable
fun AchievementCardRow(ui: AchievementUi) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.EmojiEvents,
                contentDescription = null,
                tint = if (ui.unlocked) UnlockedTint else MaterialTheme.colorScheme.outline,
                modifier = Modifier.size(36.dp),
            )
            // weight(1f) gives the text column all the width left after the 36 dp icon.
            Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(ui.title, fontWeight = FontWeight.SemiBold)
                Text(ui.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                val unlockedAt = ui.unlockedAtEpochSec
                // An achievement that is unlocked but has no stored time falls through to the
                // progress branch.
                if (ui.unlocked && unlockedAt != null) {
                    // Epoch seconds times 1000 gives the milliseconds Date expects; the date uses
                    // the device's default locale in medium style.
                    Text(
                        stringResource(R.string.achievements_unlocked_at) + " " +
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(unlockedAt * 1000)),
                        style = MaterialTheme.typography.labelSmall,
                    )
                } else {
                    // A missing fraction draws as an empty bar.
                    AchievementsStripProgress(progress = { (ui.progressFraction ?: 0.0).toFloat() }, color = UnlockedTint)
                    ui.progressText?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
                }
            }
        }
    }
}

@Composable
fun AchievementsStripProgress(progress: () -> Float, color: Color) {
    // The lambda form of progress lets the bar read its value while drawing rather than during
    // recomposition.
    LinearProgressIndicator(progress = progress, color = color, modifier = Modifier.fillMaxWidth())
}
