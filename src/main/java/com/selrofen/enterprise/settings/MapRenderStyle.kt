/*
 * Maps a stored integer to a location render style and its display string; fromValue falls back to
 * LINKS for unknown values, e.g. 5 gives LINKS.
 */
package com.selrofen.enterprise.settings

import androidx.annotation.StringRes
import com.selrofen.enterprise.R

enum class MapRenderStyle(@StringRes val nameRes: Int, val value: Int) {
    LINKS(R.string.location_render_links, 0),
    MAPS(R.string.location_render_maps, 1);

    companion object {
        fun fromValue(value: Int): MapRenderStyle {
            for(render in values()) {
                if (render.value == value) {
                    return render
                }
            }

            return LINKS
        }
    }
}
