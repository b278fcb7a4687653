/*
 * Revives at most one particle per animator repeat, the first dead one, giving it full life and a
 * random angle, alpha and size.
 */
package common.app.module.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.junkclean.view.ScanPoleView
import kotlin.random.Random

/** While the scan runs, each beat of the pole's animator gives life to a dead particle. */
internal class ScanAnimatorListener(private val view: ScanPoleView) : AnimatorListenerAdapter() {
    override fun onAnimationRepeat(animation: Animator) {
        // Spawning happens only while the view's stopped flag is set.
        if (!view.stopped) return
        val particle = view.particles.firstOrNull { !it.alive } ?: return
        particle.life = 1f
        particle.angle = Random.nextFloat() * (2 * Math.PI).toFloat()
        // nextInt(136) gives 0 to 135, so alpha falls between 120 and 255.
        particle.maxAlpha = 120 + Random.nextInt(136)
        particle.sizeFactor = 0.3f + Random.nextFloat() * 0.7f
        particle.alive = true
    }
}
