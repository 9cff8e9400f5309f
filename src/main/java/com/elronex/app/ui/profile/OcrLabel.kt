/*
 * Composable label that shows the OCR-extraction string in the given link color; as a RowScope
 * extension it can only be called inside a Row.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

@Composable
fun RowScope.OcrLabel(link: Color) {
    Text(
        stringResource(R.string.certifications_extract_ocr),
        color = link,
    )
}
