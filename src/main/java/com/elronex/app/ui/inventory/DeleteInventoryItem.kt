/*
 * Deletes an inventory item, then hides the delete dialog and pops the inner back stack.
 */
package com.elronex.app.ui.inventory

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.elronex.app.AppGraph
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.InventoryRepository

suspend fun deleteInventoryItem(
  graph: AppGraph,
  itemId: String,
  innerNav: NavController,
  showDeleteDialog: MutableState<Boolean>,
) {
  val repo = InventoryRepository(graph)
  val user = AuthRepository(graph).cachedUser()
  // A missing user, a missing id or a whitespace-only id all become an empty string, which selects
  // the local path that also removes related tickets.
  val dc = user?.diveCenterId?.trim().orEmpty()
  if (dc.isNotBlank()) {
    repo.deleteItemRemote(dc, itemId)
  } else {
    repo.deleteItemAndRelatedTickets(itemId)
  }
  // Runs only after the deletion returns, so if it throws, the dialog stays open and no navigation
  // happens.
  showDeleteDialog.value = false
  innerNav.popBackStack()
}
