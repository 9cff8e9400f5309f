/*
 * Runs OCR on a certification card image and copies what it recognizes into Compose form state.
 * run() must be called from a coroutine: it sets the loading flag, extracts text off the caller's
 * thread, clears the flag, then writes the recognized fields. A snackbar confirms the result.
 */
package com.elronex.app.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.elronex.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApplyOcrResult(
    private val snack: SnackbarHostState,
    private val context: Context,
    private val ocrLoadingState: MutableState<Boolean>,
    private val uri: Uri,
    private val agencyKeyState: MutableState<String>,
    private val customAgencyState: MutableState<String>,
    private val levelState: MutableState<String>,
    private val issueDateMillisState: MutableState<Long>,
    private val instructorNumberState: MutableState<String>,
    private val certificateNumberState: MutableState<String>,
) {
    suspend fun run() {
        ocrLoadingState.value = true
        // Extraction runs on Dispatchers.Default, and withContext returns to the caller's context,
        // so the state writes below happen there.
        val ocrResult = withContext(Dispatchers.Default) {
            CardOcrExtraction(context, uri).extract()
        }
        ocrLoadingState.value = false
        // If nothing was recognized, the function returns without changing form fields or showing
        // the snackbar.
        if (!ocrResult.isNotEmpty) {
            ocrLoadingState.value = false
            return
        }

        // A recognized preset is selected directly; anything else goes into the custom agency field.
        ocrResult.organization?.let { org ->
            val preset = agencyPresets.firstOrNull { it.equals(org, ignoreCase = true) && it != OTHER_AGENCY }
            if (preset != null) {
                agencyKeyState.value = preset
                customAgencyState.value = ""
            } else {
                agencyKeyState.value = OTHER_AGENCY
                customAgencyState.value = org
            }
        }
        ocrResult.level?.let { levelState.value = it }
        ocrResult.issueDateMillis?.let { issueDateMillisState.value = it }
        ocrResult.instructorNumber?.let { instructorNumberState.value = it }
        ocrResult.certificateNumber?.let { certificateNumberState.value = it }
        snack.showSnackbar(context.getString(R.string.certifications_ocr_applied))
    }
}
