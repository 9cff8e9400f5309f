package com.elronex.app.ui.centers

// Default content type: no type for any item.
internal fun <T> defaultContentType(): (T) -> Any? =
    object : (T) -> Any? {
        // Returns null for every item, so all items share one type.
        override fun invoke(item: T): Any? = null
    }
