/*
 * Adapts a per-item content-type function into the index-based lookup lazy lists take.
 */
package com.elronex.app.ui.inventory

class LazyItemContentTypeAt<T>(
  private val contentType: (T?) -> Any?,
  private val items: List<T?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
