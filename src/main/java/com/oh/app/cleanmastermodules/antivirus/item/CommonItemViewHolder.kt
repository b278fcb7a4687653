/*
 * Holds the views of a list row with an icon, title, subtitle, action button and check mark,
 * looked up once when FlexibleAdapter creates the holder so binding code can set them directly.
 */
package com.oh.app.cleanmastermodules.antivirus.item

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Each id must exist in the inflated layout, or the non-null field initializers fail when the
 * holder is created.
 */
class CommonItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view,
        adapter, false) {

    val iconImageView: ImageView = view.findViewById(R.id.icon_image_view)
    val titleView: TextView = view.findViewById(R.id.title)
    val subtitleView: TextView = view.findViewById(R.id.subtitle)
    val processButton: Button = view.findViewById(R.id.process_button)
    val checkMarkImageView: AppCompatImageView = view.findViewById(R.id.check_mark_image_view)
}
