/*
 * All three properties start null, so isChecked is true, false or unset.
 */
package com.meltelix.platform.flyControl.net.bean

/**
 * One flying period of a day. isChecked is not read from JSON; the period picker sets it.
 */
class PeriodItem {
    var start: String? = null
    var end: String? = null
    var isChecked: Boolean? = null
}
