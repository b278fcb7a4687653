/*
 * Draws one protection row of a FlexibleAdapter list from its flag and runs that row's fix.
 * invokeAction sets flag, shows the check mark on the row bound last, slides the row off to the
 * left and only then hands it to onRemoved. The holder saved at bind time is how the animation
 * finds its view. If there is no bound holder, removal is reported at once.
 */
package core.app.module.common

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import com.app.module.common.FlexibleItem
import com.oh.app.R
import com.oh.app.cleanmastermodules.antivirus.item.CommonItemViewHolder
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * A protection of the risk list, named [type]: [flag] is whether it is on. Its fix ([invokeAction]) checks it, slides
 * the row out and hands the row to [onRemoved].
 */
class SettingItem(val type: String, var flag: Boolean, private val onRemoved: (AbstractFlexibleItem<*>) -> Unit) :
    FlexibleItem<CommonItemViewHolder>() {

    /**
     * The holder from the last bind. It can outlive its row once the list recycles it, which is
     * why invokeAction checks its adapter position before using it.
     */
    private var holder: CommonItemViewHolder? = null

    override fun getLayoutRes() = R.layout.item_antivirus_setting

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder =
        CommonItemViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        this.holder = (holder as CommonItemViewHolder).apply {
            // Resets the slide offset, because a recycled holder may still carry the off-screen
            // translation from an earlier fix animation.
            itemView.translationX = 0f
            titleView.text = type
            subtitleView.setText(if (flag) R.string.antivirus_setting_on else R.string.antivirus_setting_off)
            processButton.visibility = if (flag) View.GONE else View.VISIBLE
            checkMarkImageView.visibility = if (flag) View.VISIBLE else View.GONE
        }
    }

    fun invokeAction() {
        flag = true
        // A holder with no adapter position, because it was recycled away or never attached,
        // counts as absent, so removal does not wait on an animation that cannot run.
        val holder = holder?.takeIf { it.bindingAdapterPosition != RecyclerView.NO_POSITION }
        if (holder == null) {
            onRemoved(this)
            return
        }
        holder.processButton.visibility = View.GONE
        holder.checkMarkImageView.visibility = View.VISIBLE
        // Waits 300 ms, then slides left by the row's full width over 400 ms. onRemoved runs only
        // at the end, so the row leaves the list once it is out of view.
        ViewCompat.animate(holder.itemView).translationX(-holder.itemView.width.toFloat())
            .setStartDelay(300)
            .setDuration(400)
            .setInterpolator(CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f))
            .withEndAction { onRemoved(this) }
            .start()
    }

    /**
     * Identity equality: two rows with the same type and flag are still separate items to the
     * adapter.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode() = System.identityHashCode(this)
}
