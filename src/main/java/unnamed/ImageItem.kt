/*
 * Shows one PhotoInfo as a cell of a FlexibleAdapter list. At bind time, Glide loads the file at
 * the photo's path into the cell's image view.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import c.a.m.c.FlexibleItem
import com.bumptech.glide.Glide
import com.oh.app.R
import core.app.modules.common.PhotoInfo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/** A photo cell of the photo manager's groups. */
class ImageItem(val context: Context, val photo: PhotoInfo) : FlexibleItem<ImageItem.ViewHolder>() {

    /**
     * Identity equality keeps two items for the same photo distinct in the adapter.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode() = System.identityHashCode(this)

    override fun getLayoutRes() = R.layout.item_photo_manager_image

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        // Glide ties the load to context's lifecycle and replaces any earlier request on the same
        // view, so a recycled cell ends on its latest photo. centerCrop fills the cell.
        Glide.with(context).load(photo.path).centerCrop().into(holder.imageView)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter) {
        /**
         * Looked up once per holder, so each rebind reuses the same view.
         */
        val imageView: AppCompatImageView = view.findViewById(R.id.image_view)
    }
}
