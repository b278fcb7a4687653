/*
 * Forwards to GameBoostManager: storage is read through on every access, while both constants are
 * copied from it at compile time.
 */
package common.app.module.core

import core.app.misc.util.GameBoostManager

/** The game boost list under the names the add-game rows use; the store is [GameBoostManager]. */
object GameListStore {
    val storage get() = GameBoostManager.preferences

    const val gamePackagesKey = GameBoostManager.gamePackagesKey

    const val separator = GameBoostManager.separator
}
