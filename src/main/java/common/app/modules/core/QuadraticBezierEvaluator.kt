/*
 * Weights start, c and end by u², 2ut and t²; at t = 0.5 that is a quarter, a half and a quarter.
 */
package common.app.modules.core

import android.animation.TypeEvaluator
import android.graphics.PointF

/** A point on the quadratic Bézier curve from the start value to the end value through [c]. */
class QuadraticBezierEvaluator(private val c: PointF) : TypeEvaluator<PointF> {
    override fun evaluate(t: Float, start: PointF, end: PointF): PointF {
        val u = 1 - t
        return PointF(u * u * start.x + 2 * u * t * c.x + t * t * end.x, u * u * start.y + 2 * u * t * c.y + t * t * end.y)
    }
}
