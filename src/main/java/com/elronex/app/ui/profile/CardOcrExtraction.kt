/*
 * Binds a context and an image URI so that extract() can later run card OCR on them.
 */
package com.elronex.app.ui.profile

import android.content.Context
import android.net.Uri

class CardOcrExtraction(
    private val context: Context,
    private val uri: Uri,
) {
    suspend fun extract(): CertificateOcrResult {
        return CertificateOcr.extractFromCardUri(context, uri)
    }
}
