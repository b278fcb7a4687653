/*
 * Weights start, c1, c2 and end by u³, 3u²t, 3ut² and t³, with u = 1 − t.
 */
package common.app.modules.core

import android.animation.TypeEvaluator
import android.graphics.PointF

/** A point on the cubic Bézier curve from the start value to the end value through [c1] and [c2]. */
class CubicBezierEvaluator(private val c1: PointF, private val c2: PointF) : TypeEvaluator<PointF> {
    override fun evaluate(t: Float, start: PointF, end: PointF): PointF {
        // At t = 0 it returns start and at t = 1 end; at t = 0.5 the weights are 1/8, 3/8, 3/8 and
        // 1/8.
        val u = 1 - t
        return PointF(
            u * u * u * start.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * end.x,
            u * u * u * start.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * end.y,
        )
    }
}
