/*
 * Returns true only when all four inputs are non-empty, serving as the combineLatest combiner that
 * enables submit.
 */
package com.meltelix.platform.flyControl.ui.mine

import io.reactivex.functions.Function4

object FormValidator :Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean> {
        override fun apply(t1: CharSequence, t2: CharSequence, t3: CharSequence, t4: CharSequence): Boolean {
            return t1.isNotEmpty()&&t2.isNotEmpty()&&t3.isNotEmpty()&&t4.isNotEmpty();
        }
    }
