/*
 * Lists installed packages so the user can choose which to boost. The saved game list is read
 * first, and the screen then waits up to three seconds for OptPackageManager to finish loading. It
 * sorts the package names with GameSortComparator, wraps each in a GameAddItem marked with whether
 * it is already in the list, and hands them to a FlexibleAdapter.
 */
package com.oh.app.cleanmastermodules.gameboost

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.oh.app.common.GameBoostRepository
import com.oh.app.common.MenuItemHelper
import com.oh.app.common.StatusBarHelper

import com.oh.app.R
import com.oh.app.cleanmastermodules.gameboost.item.GameAddItem
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseAppCompatActivity

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.util.concurrent.TimeUnit

class GameBoostAddGameActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_boost_add_game)


        StatusBarHelper.attach(this).apply {
            initStatusBar()
            applyTransparency()
        }

        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))

        // This list serves twice: GameSortComparator uses it to order the packages, and each item
        // uses it for its starting state.
        val boostGameList = GameBoostRepository.getGameList()
        val packageList = ArrayList<String>()
        // Waits (3 s at most, not to freeze the screen) until OptPackageManager has loaded the packages, then collects their names
        try {
            // The Boolean result is ignored, so a timeout carries on with whatever packages are
            // loaded by then.
            OptPackageManager.initLatch.await(3, TimeUnit.SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            // Restores the interrupt flag that a caught InterruptedException would have cleared.
            Thread.currentThread().interrupt()
        } finally {
            // In finally, so the list is filled after a timeout, an exception or success alike. It
            // may be partial or empty.
            packageList.addAll(OptPackageManager.packageMap.keys)
        }
        val sortedPackageList = packageList.sortedWith(GameSortComparator(boostGameList))
        // For example, a package already in boostGameList becomes an item created with true.
        val gameItemList = sortedPackageList.map { GameAddItem(it, boostGameList.contains(it)) }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = FlexibleAdapter(gameItemList, null, false)
            layoutManager = SmoothScrollLinearLayoutManager(this@GameBoostAddGameActivity)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's home button is handled; the item still reaches super afterwards.
        when (MenuItemHelper.getItemId("H0dRGQ==", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
