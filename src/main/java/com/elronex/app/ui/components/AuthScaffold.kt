/*
 * Shared Compose layout for the sign-in screens: a centred column that scrolls as a whole. It
 * holds the logo, a bold title, an optional muted subtitle, and the caller's form content last.
 * The content lambda runs in the column's ColumnScope, so callers can use column modifiers such as
 * align.
 */
package com.elronex.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor

/** The sign-in screens' common frame: logo, title, subtitle and the form below, scrolling together. */
@Composable
fun AuthScaffold(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the 24 dp padding scrolls with the content instead
    // of staying fixed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Decorative, so it has no content description.
        Image(painterResource(R.drawable.brand_logo_mask), contentDescription = null, modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // A blank subtitle drops both its text and its 6 dp spacer, leaving only the 24 dp gap
        // before the form.
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = iosSecondaryMutedTextColor(), textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(24.dp))
        content()
    }
}
