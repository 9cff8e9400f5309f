package com.elronex.app.ui.centers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elronex.app.data.remote.dto.CourseListItemDto

/**
 * Row content for a lazy course list. The handler's remember key is only the course, so a
 * different selectedCourse passed later is not picked up until the course changes.
 */
internal fun CourseItemContent(
    items: List<CourseListItemDto>,
    selectedCourse: MutableState<CourseListItemDto?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val c = items[index]
    val onClick = remember(c) { CourseClick(c, selectedCourse) }
    Card(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(
                alpha = 0.35f,
            ),
        ),
    ) {
        // The card owns padding, width and click, so this draws only the body.
        CourseCardContent(c)
    }
}
