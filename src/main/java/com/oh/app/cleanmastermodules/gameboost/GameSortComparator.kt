/*
 * Orders package names by a rank built from GameBoostRepository.boostedGames and the given checked
 * list.
 */
package com.oh.app.cleanmastermodules.gameboost

import com.oh.app.common.GameBoostRepository

import java.util.Comparator

class GameSortComparator(private val checkedPackages: List<String>) : Comparator<String> {

    override fun compare(packageName1: String, packageName2: String): Int {
        val order1 = getOrderNum(packageName1)
        val order2 = getOrderNum(packageName2)
        return order1.compareTo(order2)
    }

    /**
     * Ranks, lowest first: boosted only 0, neither 1, boosted and checked 2, checked only 3. So a
     * boosted-only package sorts before a checked-only one.
     */
    private fun getOrderNum(packageName: String): Int {
        return when {
            GameBoostRepository.boostedGames.contains(packageName) && checkedPackages.contains(packageName) -> 2
            GameBoostRepository.boostedGames.contains(packageName) -> 0
            checkedPackages.contains(packageName) -> 3
            else -> 1
        }
    }
}
