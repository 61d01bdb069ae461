/*
 * Pairs two text values into a two-element array of their trimmed strings, first then second.
 */
package com.meltelix.platform.flyControl.ui.login

import io.reactivex.functions.BiFunction

object TrimmedPairCombiner : BiFunction<CharSequence, CharSequence, Array<String>> {
    
    override fun apply(t1: CharSequence, t2: CharSequence): Array<String> {
        return arrayOf(t1.toString().trim(), t2.toString().trim())
    }
}
