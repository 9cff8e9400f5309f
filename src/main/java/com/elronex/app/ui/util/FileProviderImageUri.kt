package com.elronex.app.ui.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** A content Uri for a file under the cache or files folder, through the manifest's FileProvider (camera output, sharing). */
fun fileProviderImageUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
