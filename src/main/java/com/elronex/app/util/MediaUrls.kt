package com.elronex.app.util

import java.net.URI

/** The origin (scheme://host[:port]) of a URL; input that doesn't parse is returned without trailing slashes. */
fun mediaOriginBaseUrl(url: String): String {
    val u = runCatching { URI(url) }.getOrNull()
    if (u?.scheme == null || u.host == null) return url.trimEnd('/')
    return u.scheme + "://" + u.host + (if (u.port != -1) ":" + u.port else "")
}

/** A media path from the server made absolute against the API root; absolute URLs pass unchanged. */
fun absoluteMediaUrl(root: String, path: String): String {
    if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("content:") ||
        path.startsWith("file:")
    ) return path
    return mediaOriginBaseUrl(root) + "/" + path.trimStart('/')
}
