/*
 * Serves a fixed set of views as ViewPager pages, where each page object is its view.
 */
package com.oh.app.cleanmastermodules.downloadcleaner

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** The cleaner's tab pages, one view each; it keeps its own copy, so the caller may refill its list. */
class DownloadCleanerPagerAdapter(views: List<View>) : PagerAdapter() {
    private val views = ArrayList(views)

    override fun getCount() = views.size

    /**
     * The identity check works because instantiateItem returns the view itself.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any = views[position].also { container.addView(it) }

    /**
     * Removing the view on destroy lets it be added again later.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
