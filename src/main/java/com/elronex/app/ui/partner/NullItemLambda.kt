package com.elronex.app.ui.partner

/**
 * A single shared function that returns null for every input.
 */
object NullItemLambda : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
