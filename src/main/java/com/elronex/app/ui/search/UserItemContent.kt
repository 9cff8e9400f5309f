/*
 * Draws one user search result as a full-width clickable card in a lazy list, taking the user at
 * index from users and leaving the card body to UserDtoCardBody.
 */
package com.elronex.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.UserDto

@Composable
fun LazyItemScope.UserItemContent(
    users: List<UserDto>,
    innerNav: NavController,
    index: Int,
) {
    val dto = users[index]
    // Remembered on dto and innerNav, so the click handler from userClickAction survives
    // recomposition until either of them changes.
    val onClick = remember(dto, innerNav) { userClickAction(dto, innerNav) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) { UserDtoCardBody(dto) }
}
