package c.a.m.c

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/** A cubic Bézier easing curve through (0,0), (x1,y1), (x2,y2), (1,1). */
class CubicBezierInterpolator(x1: Float, y1: Float, x2: Float, y2: Float) :
    Interpolator by PathInterpolatorCompat.create(x1, y1, x2, y2)
