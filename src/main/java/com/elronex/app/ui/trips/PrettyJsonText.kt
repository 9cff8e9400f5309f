/*
 * Serializes the held JSON array with the supplied Gson instance and shows the result as padded
 * monospace text in a column.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import com.google.gson.Gson
import com.google.gson.JsonArray

/** Card body that shows a JSON array pretty-printed in a monospace font. */
internal class PrettyJsonText(
    private val prettyGson: Gson,
    private val arr: JsonArray,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = prettyGson.toJson(arr),
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
            ),
        )
    }
}
