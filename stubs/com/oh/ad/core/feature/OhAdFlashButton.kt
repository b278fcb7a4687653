// Stand-in for the maker's ad SDK core (not rebuilt): an ad's call-to-action button. No ad is ever shown, so it
// never flashes.
package com.oh.ad.core.feature

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class OhAdFlashButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    @Suppress("UNUSED_PARAMETER")
    fun setRepeatCount(count: Int) {
    }

    fun startFlash() {
    }
}
