// Stand-in for the maker's ad SDK core (not rebuilt): no attribution and no ad is ever loaded.
package com.oh.ad.core

object OhAds {
    /** No attribution result: the caller falls back to the build's default channel. */
    fun getAttributeChannel(): String? = null

    val attributeChannel: String?
        @JvmName("attributeChannel") get() = getAttributeChannel()

    /** Attribution never concludes, so no user is known to be organic. */
    fun isNatureUser(): Boolean = false
}
