/*
 * Renders an editable list of the admin quick-action targets in ios.quickActionTargets, with one
 * QuickActionTargetRow per entry and a button that appends a new one. Rename, move up, move down,
 * remove and add all follow the same path. Each copies the current list, changes the copy, and
 * launches a patchAdminDashboardMap call on scope that writes the whole list under
 * "quickActionTargets". On success the returned value goes to sessionVm.onUserUpdated. A failure
 * is caught by runCatching and dropped, so the list stays as it was. Each row offers the choices
 * from quickActionOptions(adminMap).
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class QuickActionsSection(
    private val adminMap: Map<String, Any?>,
    private val ios: AdminIosHomeConfig,
    private val scope: CoroutineScope,
    private val authRepo: AuthRepository,
    private val sessionVm: SessionViewModel,
) {
    @Composable
    fun Content() {
        // Computed once per composition and shared by every row and by the add button below.
        val options = quickActionOptions(adminMap)
        // Keying on both index and value keeps rows distinct even when the same target appears
        // twice.
        ios.quickActionTargets.forEachIndexed { i, raw ->
            key(i, raw) {
                // A divider goes only between rows, so n targets get n - 1 dividers.
                if (i > 0) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                    )
                }
                QuickActionTargetRow(
                    key = raw,
                    options = options,
                    onRename = { newKey ->
                        scope.launch {
                            // The list is re-read inside the coroutine, and slot i is overwritten
                            // only if it still exists; otherwise the unchanged list is written
                            // back.
                            val next = ios.quickActionTargets.toMutableList()
                            if (i in next.indices) next[i] = newKey
                            runCatching {
                                authRepo.patchAdminDashboardMap { m ->
                                    m["quickActionTargets"] = ArrayList(next)
                                }
                            }.onSuccess { sessionVm.onUserUpdated(it) }
                        }
                    },
                    onMoveUp = {
                        if (i != 0) scope.launch {
                            val next = ios.quickActionTargets.toMutableList()
                            // Swaps with the previous slot, so [a, b, c] with i = 2 becomes [a, c,
                            // b]; the outer i != 0 check keeps the first row from launching.
                            val j = i - 1
                            if (j in next.indices) {
                                val t = next[j]
                                next[j] = next[i]
                                next[i] = t
                            }
                            runCatching {
                                authRepo.patchAdminDashboardMap { m ->
                                    m["quickActionTargets"] = ArrayList(next)
                                }
                            }.onSuccess { sessionVm.onUserUpdated(it) }
                        }
                    },
                    onMoveDown = {
                        if (i < ios.quickActionTargets.lastIndex) {
                            // The lastIndex check means the bottom row launches nothing, and the
                            // swap with slot i + 1 mirrors move up: [a, b, c] with i = 0 becomes
                            // [b, a, c].
                            scope.launch {
                                val next = ios.quickActionTargets.toMutableList()
                                val j = i + 1
                                if (j in next.indices) {
                                    val t = next[j]
                                    next[j] = next[i]
                                    next[i] = t
                                }
                                runCatching {
                                    authRepo.patchAdminDashboardMap { m ->
                                        m["quickActionTargets"] = ArrayList(next)
                                    }
                                }.onSuccess { sessionVm.onUserUpdated(it) }
                            }
                        }
                    },
                    onRemove = {
                        scope.launch {
                            val next = ios.quickActionTargets.toMutableList()
                            // With a single target, removing it leaves an empty list, so the check
                            // below returns before any patch is sent.
                            if (i in next.indices) next.removeAt(i)
                            // The last remaining target is never removed.
                            if (next.isEmpty()) return@launch
                            runCatching {
                                authRepo.patchAdminDashboardMap { m ->
                                    m["quickActionTargets"] = ArrayList(next)
                                }
                            }.onSuccess { sessionVm.onUserUpdated(it) }
                        }
                    },
                )
            }
        }
        // The first available option is appended, falling back to "dashboard" when
        // quickActionOptions returns nothing.
        TextButton(
            onClick = {
                val pick = options.firstOrNull() ?: "dashboard"
                scope.launch {
                    val next = ios.quickActionTargets.toMutableList()
                    // An empty list starts over with the two default targets.
                    if (next.isEmpty()) {
                        next.add("instructors")
                        next.add("services")
                    } else {
                        // No duplicate check is made, so pressing the button repeatedly can add
                        // the same target several times.
                        next.add(pick)
                    }
                    runCatching {
                        authRepo.patchAdminDashboardMap { m ->
                            m["quickActionTargets"] = ArrayList(next)
                        }
                    }.onSuccess { sessionVm.onUserUpdated(it) }
                }
            },
            modifier = Modifier.padding(8.dp),
        ) {
            // The button's label comes from AddLabel.
            AddLabel()
        }
    }
}
