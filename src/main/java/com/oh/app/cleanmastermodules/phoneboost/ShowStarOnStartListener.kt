/*
 * Makes a star view visible as the animator it listens to starts, keeping the star hidden through
 * that start delay; cancel, end and repeat do nothing.
 */
package com.oh.app.cleanmastermodules.phoneboost

import android.animation.Animator
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

internal class ShowStarOnStartListener(private val imageView: AppCompatImageView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        imageView.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

}
