/*
 * Two shared lists carry junk between screens; every extra getter returns one of those same list
 * objects, so a change made through any name shows in all of them.
 */
package common.app.module.core

import com.oh.clean.data.AppJunkInfo

/** Hands junk from the special-clean home screen to a detail screen, and what that deleted back. */
object JunkCleaner {
    /** The junk of the row opened last. */
    val junkList: MutableList<AppJunkInfo> = ArrayList()
    val junkInfos get() = junkList
    val selectedJunkInfos get() = junkList

    /** Junk deleted in a detail screen, for the home screen to drop from its rows. */
    val pendingDeletes: MutableList<AppJunkInfo> = ArrayList()
    val deletedJunk get() = pendingDeletes
    val cleanedJunkInfos get() = pendingDeletes
    val pendingInfos get() = pendingDeletes
}
