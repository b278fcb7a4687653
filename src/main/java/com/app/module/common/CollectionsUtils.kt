/*
 * Resolves colour resources against the application context and converts dp to pixels through
 * DensityUtils, for callers without a context.
 */
package com.app.module.common

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import c.a.m.c.DensityUtils
import com.oh.framework.app.base.BaseApplication

object CollectionsUtils {
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApplication.getContext(), id)

    fun dp(dp: Int): Int = DensityUtils.dp2px(dp)
}
