/*
 * Wraps an optional lambda as an Animator listener that calls it from onAnimationEnd; a null
 * lambda does nothing.
 */
package com.oh.app.cleanmastermodules.spaceclean.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(private val callback: (() -> Unit)?) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        callback?.invoke()
    }
}
