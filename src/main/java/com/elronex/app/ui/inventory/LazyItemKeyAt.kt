/*
 * Adapts a per-item key function into the index-based key lookup lazy lists take.
 */
package com.elronex.app.ui.inventory

class LazyItemKeyAt<T>(
  private val key: (T?) -> Any?,
  private val items: List<T?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
