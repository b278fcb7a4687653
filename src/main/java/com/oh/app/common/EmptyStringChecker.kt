/*
 * Builds a URL by appending two query parameters to a base through Uri.Builder. The builder
 * percent-encodes keys and values, so the value a b is written a%20b.
 */
package com.oh.app.common

import android.net.Uri

object EmptyStringChecker {
    /** [base] with the query parameters [key1]=[value1] and [key2]=[value2]. */
    fun buildUrl(base: String, key1: String, value1: String, key2: String, value2: String): String =
        Uri.parse(base).buildUpon()
            .appendQueryParameter(key1, value1)
            .appendQueryParameter(key2, value2)
            .build().toString()
}
