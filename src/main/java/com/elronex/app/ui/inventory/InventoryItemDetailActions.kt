/*
 * Builds the action buttons for an inventory item's detail screen from Compose state objects it
 * shares with that screen. The Check-in button appears only for items with status "issued". Its
 * handler runs on the given coroutine scope: it checks the item in, then passes the same state
 * holders to loadData. The delete icon only sets the flag that shows the delete dialog.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elronex.app.AppGraph
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.InventoryRepository
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InventoryItemDetailActions(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val itemId: String,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val item: MutableState<InventoryItemLocal?>,
    private val tickets: MutableState<List<MaintenanceTicketLocal>>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        val currentItem = item.value
        // Shows no actions at all until an item has loaded with no error, so both buttons always
        // act on a present item.
        if (loading.value || error.value != null || currentItem == null) {
            return
        }

        // Only show Check-in button if item is issued
        if (currentItem.status == "issued") {
            TextButton(onClick = {
                scope.launch {
                    val repo = InventoryRepository(graph)
                    // A missing user or centre id becomes an empty string, and trimming turns "  "
                    // into "" too, so both cases take the checkInItem branch.
                    val center = AuthRepository(graph).cachedUser()?.diveCenterId?.trim().orEmpty()
                    if (center.isNotBlank()) {
                        repo.checkInItemRemote(center, itemId)
                    } else {
                        repo.checkInItem(itemId)
                    }
                    // This runs only after the check-in call returns, inside the same coroutine,
                    // so loadData sees the updated item.
                    loadData(
                        graph,
                        loading,
                        error,
                        itemId,
                        item,
                        tickets,
                    )
                }
            }) {
                Text("Check-in")
            }
        }
        // Deletes nothing here; it only sets showDeleteDialog to true.
        IconButton(onClick = { showDeleteDialog.value = true }) {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = "Delete Item",
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}
