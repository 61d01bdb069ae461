/*
 * Holds one cell of a divided zone; setting available rewrites state, and setting state recolors
 * the cell, so fillColor follows state. Equality and hashing use only id.
 */
package com.meltelix.platform.flyControl.net.bean

import com.amap.api.maps2d.model.LatLng
import java.io.Serializable

/**
 * 划分的每个区域格子的item
 */
class ZoneGridItem : Serializable {
    var id: String = ""
    var num: Int = 0

    var state: Int = 0
        set(value) {
            field = value
            // State 1 gives opaque green, 2 opaque red, anything else translucent green.
            fillColor = when (value) {
                1 -> 0xFF0DB435.toInt()
                2 -> 0xFFEA5D57.toInt()
                else -> 0x1A0DB435
            }
        }
    var available = false
        set(value) {
            // true maps to state 0, false to state 2.
            state = if (value) 0 else 2
            field = value
        }
    var type: String? = null
    var latLngs: MutableList<LatLng>? = null
    var geoJson: String? = null
    var fillColor: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ZoneGridItem

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }


}
