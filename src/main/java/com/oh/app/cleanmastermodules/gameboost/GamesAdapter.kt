/*
 * Shows one app icon per package name from the list in a RecyclerView. Items are created from
 * item_game_boost_item, and the icon is fetched from OptPackageManager each time a row is bound.
 */
package com.oh.app.cleanmastermodules.gameboost

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager

internal class GamesAdapter(private val packageNameList: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
    }

    override fun getItemCount(): Int {
        return packageNameList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        val viewHolder = holder as ViewHolder
        // The icon is loaded on each bind, on the thread that binds the row.
        viewHolder.iconImageView.setImageDrawable(OptPackageManager.loadIcon(packageNameList[position]))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false lets the RecyclerView attach the row itself, while the parent still
        // provides the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game_boost_item, parent, false)
        return ViewHolder(view)
    }
}
