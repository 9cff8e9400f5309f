/*
 * Draws one certification from a list as a rounded, full-width card inside a lazy list row.
 * Clicking the card hands the item and the shared selection state to SelectCertification, whose
 * invoke runs as the click handler. The card body comes from CertificationCardContent, which
 * receives the same item plus the coroutine scope, repositories, user, loading flag, list state
 * and snackbar host.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elronex.app.data.AuthRepository
import com.elronex.app.data.CertificationsRepository
import com.elronex.app.data.remote.dto.CertificationDto
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.theme.iosGroupedCardColor

import kotlinx.coroutines.CoroutineScope

/**
 * The constructor holds the shared state once, so each row call only supplies its index.
 */
class CertificationItemContent(
    private val items: List<CertificationDto>,
    private val selectedCertification: MutableState<CertificationDto?>,
    private val coroutineScope: CoroutineScope,
    private val repo: CertificationsRepository,
    private val user: State<UserDto?>,
    private val authRepo: AuthRepository,
    private val loading: MutableState<Boolean>,
    private val itemsState: MutableState<List<CertificationDto>>,
    private val snack: SnackbarHostState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or List.get throws IndexOutOfBoundsException; the lookup
        // reads items, not itemsState.
        val cert = items[index]
        // The click handler and content objects are created anew each time this row's invoke runs
        // during recomposition.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp)
                .clickable(onClick = SelectCertification(cert, selectedCertification)::invoke),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = iosGroupedCardColor(),
            ),
            content = CertificationCardContent(
                cert, coroutineScope, repo, user, authRepo, loading, itemsState, snack,
            ),
        )
    }
}
