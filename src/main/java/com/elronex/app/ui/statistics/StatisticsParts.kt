/*
 * Draws the statistics screen's scaffold and its reusable pieces: a titled value card, a monthly
 * bar chart and the bottom-time label. StatisticsRoute adds a top bar with a back button that pops
 * the inner back stack, and passes the padded content area and the view model to
 * StatisticsRouteContent. MonthBars scales each bar against the largest monthly count, so the
 * busiest month is always 80 dp tall.
 */
package com.elronex.app.ui.statistics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.theme.IosDesign

/** The statistics screen with its title and back button, showing the given view model. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StatisticsRoute(innerNav: NavController, viewModel: StatisticsViewModel) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_statistics)) },
                navigationIcon = {
                    IconButton(onClick = { innerNav.popBackStack() }) {
                        // The back arrow only pops the inner navigation stack; it doesn't touch
                        // the view model.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
            )
        },
    ) { pad -> StatisticsRouteContent(Modifier.padding(pad), viewModel) }
}

/**
 * One figure with a small muted title above a large bold value, in the shared card shape.
 */
@Composable
internal fun StatCard(modifier: Modifier, title: String, value: String) {
    Card(modifier, shape = IosDesign.cardCorner) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}

/** One bar per month, its height relative to the busiest month, with the count above and the month below. */
@Composable
internal fun MonthBars(data: List<Pair<String, Int>>) {
    // The peak is raised to at least 1 so the division below can't be by zero. Empty data or
    // all-zero counts give 1.
    val top = data.maxOfOrNull { it.second }?.coerceAtLeast(1) ?: 1
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
        data.forEach { (month, count) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(count.toString(), style = MaterialTheme.typography.labelSmall)
                Box(
                    Modifier.width(14.dp).height((80 * count / top).dp)
                        .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp)),
                )
                Text(month, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
internal fun totalBottomTimeLabel(minutes: Int): String = stringResource(R.string.stats_bottom_time_h_m, minutes / 60, minutes % 60)
