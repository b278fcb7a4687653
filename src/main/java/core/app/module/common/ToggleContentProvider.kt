/*
 * Supplies the RemoteViews a toggle bar draws; one method and no state.
 */
package core.app.module.common

import android.widget.RemoteViews

/** Draws the toggle bar's content. */
interface ToggleContentProvider {
    fun createContentView(): RemoteViews
}
