/*
 * Shows one express ad inside the done-page list. Each view holder creates an OhExpressAdView for
 * the item's placement and adds it to the layout's ad container once, in its init block. Every
 * later bind asks that same view to switch its ad. The holder's listener shows the bottom offset
 * view when an ad is switched in and hides it when the ad is closed.
 */
package com.oh.app.cleanmastermodules.donepage.list

import android.content.Context
import android.view.View

import core.app.misc.common.FlexibleItem

import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.databinding.ItemHomeExpressViewBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class HomeExpressViewItem(
    val context: Context,
    val placement: String
) : FlexibleItem<HomeExpressViewItem.ViewHolder>() {

    /**
     * Every instance has the same hash, while equals is identity, so each item is still distinct
     * to the adapter.
     */
    override fun hashCode(): Int = HomeExpressViewItem::class.java.hashCode()

    override fun equals(other: Any?): Boolean = other === this

    override fun getLayoutRes(): Int = R.layout.item_home_express_view

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>) =
        ViewHolder(
            context,
            ItemHomeExpressViewBinding.bind(view),
            placement,
            adapter
        )

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        holder.adView.switchAd()
    }

    /**
     * Does nothing, so the ad view stays in its container when the row is unbound.
     */
    override fun unbindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder?, position: Int) {
    }

    class ViewHolder(
        context: Context,
        val binding: ItemHomeExpressViewBinding,
        placement: String,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter, false) {
        /**
         * Created once per holder, so a recycled holder keeps this view and its listener across
         * binds.
         */
        val adView = OhExpressAdView(context, placement)

        init {
            adView.setExpressAdViewListener(object : OhExpressAdView.ExpressAdViewListener {
                override fun onAdFirstViewed(adView: OhExpressAdView, ad: OhExpressAd) {
                }

                override fun onAdClicked(adView: OhExpressAdView, ad: OhExpressAd) {
                }

                override fun onAdClosed(adView: OhExpressAdView, ad: OhExpressAd) {
                    binding.adBottomOffset.visibility = View.GONE
                }

                override fun onAdFailed(adView: OhExpressAdView, error: OhAdError) {
                }

                override fun onAdSwitched(adView: OhExpressAdView, ad: OhExpressAd) {
                    binding.adBottomOffset.visibility = View.VISIBLE
                }

            })

            binding.adContainer.addView(adView)
        }
    }

}
