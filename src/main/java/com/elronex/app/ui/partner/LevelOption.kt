/*
 * Pairs an API value with a string resource id for its label.
 */
package com.elronex.app.ui.partner

internal data class LevelOption(val api: String, val labelRes: Int)
