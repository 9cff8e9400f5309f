/*
 * Shows a Compose text button that sends the dive site contribution form by passing every form
 * state holder, unchanged, to sendDiveSiteContribution. It stores MutableState references rather
 * than plain values, so the send function sees the form contents as they are when tapped and can
 * update the sending and error states. The button is disabled while canSend is false or a send is
 * running.
 */
package com.elronex.app.ui.explore

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elronex.app.AppGraph
import kotlinx.coroutines.CoroutineScope

/** Top bar action that submits the dive site contribution. */
internal class SendActionButton(
    private val canSend: Boolean,
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val context: Context,
    private val mode: DiveSiteContributionMode,
    private val onDismiss: () -> Unit,
    private val sending: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val messageText: MutableState<String>,
    private val photoUris: MutableState<List<Uri>>,
    private val newLat: MutableState<String>,
    private val newLng: MutableState<String>,
    private val depthMinText: MutableState<String>,
    private val depthMaxText: MutableState<String>,
    private val newName: MutableState<String>,
    private val newCountry: MutableState<String>,
    private val newRegion: MutableState<String>,
    private val newDescription: MutableState<String>,
    private val siteTypes: MutableState<Set<String>>,
    private val difficultyLevel: MutableState<Int>,
    private val waterTempMinText: MutableState<String>,
    private val waterTempMaxText: MutableState<String>,
    private val accessShore: MutableState<Boolean>,
    private val accessBoat: MutableState<Boolean>,
    private val marineLife: MutableState<List<String>>
) {
    /**
     * Declared as an operator extension on RowScope, so code inside a RowScope, such as a top
     * bar's actions slot, can call the instance like a function.
     */
    @Composable
    operator fun RowScope.invoke() {
        // canSend is fixed for this instance, but sending.value is read during composition, so the
        // button recomposes and disables itself whenever sending becomes true; canSend is also
        // passed to the send function so it can check again.
        TextButton(
            onClick = {
                sendDiveSiteContribution(
                    canSend = canSend,
                    scope = scope,
                    sending = sending,
                    graph = graph,
                    context = context,
                    errorText = errorText,
                    mode = mode,
                    messageText = messageText,
                    photoUris = photoUris,
                    newLat = newLat,
                    newLng = newLng,
                    depthMinText = depthMinText,
                    depthMaxText = depthMaxText,
                    newName = newName,
                    newCountry = newCountry,
                    newRegion = newRegion,
                    newDescription = newDescription,
                    siteTypes = siteTypes,
                    difficultyLevel = difficultyLevel,
                    waterTempMinText = waterTempMinText,
                    waterTempMaxText = waterTempMaxText,
                    accessShore = accessShore,
                    accessBoat = accessBoat,
                    marineLife = marineLife,
                    onDismiss = onDismiss
                )
            },
            enabled = canSend && !sending.value
        ) {
            // Receives the state holder rather than its current value, so the label can follow
            // changes to sending.
            SendButtonLabel(sending = sending)
        }
    }
}
