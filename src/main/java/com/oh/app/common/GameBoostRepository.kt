/*
 * Forwards to GameBoostManager: getGameList returns its game list and boostedGames reads its
 * ignoredPackages.
 */
package com.oh.app.common

import core.app.misc.util.GameBoostManager

/** The game boost list under the name the add-game screen uses; the store is [GameBoostManager]. */
object GameBoostRepository {
    fun getGameList(): List<String> = GameBoostManager.getGames()

    val boostedGames: Collection<String> get() = GameBoostManager.ignoredPackages
}
