/*
 * Draws two concentric hexagon outlines, each faded by a rotating mask bitmap, with an optional
 * circular clip around the centre. Init parses one template path. onSizeChanged fits that template
 * into two inset rectangles to build the two drawn paths. onDraw paints each path in its own
 * offscreen layer and masks it there, turning the two masks in opposite directions. The animator
 * callbacks change rotation, clip radius and alpha and then invalidate, and the animator set is
 * cancelled on detach.
 */
package com.oh.app.cleanmastermodules.junkclean.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import common.app.modules.utils.ArrayUtils
import common.app.modules.utils.StringHelper

import com.oh.app.R

class TwoHexagonBorderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : View(context, attributeSet, 0) {

    private val outerHexagonPath: Path
    /**
     * Radius of the circular clip, used only while clipEnabled is true; it starts at 180dp and
     * applyRadiusUpdate changes it.
     */
    private var clipRadius: Float = 0F
    /**
     * Angle in degrees for the mask; the inner layer uses it as given and the outer layer uses its
     * negative.
     */
    private var rotationAngle: Float = 0F
    private val innerHexagonPath: Path
    private val maskBitmap: Bitmap
    var animatorSet: AnimatorSet? = null
    private val outerStrokePaint: Paint
    private val innerStrokePaint: Paint
    var clipEnabled: Boolean = false
    /**
     * Template outline, filled once in init and never drawn itself; its bounds are mapped onto the
     * two inset rectangles.
     */
    private val hexagonPath: Path = Path()
    private val maskPaint: Paint
    private val clipPath: Path = Path()

    fun applyAlphaUpdate(viewAnimator: ValueAnimator) {
        alpha = viewAnimator.animatedValue as Float
    }

    fun applyRotationUpdate(viewAnimator: ValueAnimator) {
        // Fraction times 1440 gives four full turns over one run, e.g. a fraction of 0.25 gives
        // 360 degrees.
        rotationAngle = 1440 * viewAnimator.animatedFraction
        postInvalidate()
    }

    fun applyRadiusUpdate(viewAnimator: ValueAnimator) {
        clipRadius = viewAnimator.animatedValue as Float
        // Fades the view while the radius animates: a fraction of 0.5 gives alpha 0.5, and the end
        // of the run gives 0.
        alpha = 1 - viewAnimator.animatedFraction
        postInvalidate()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops the callbacks from updating and invalidating a view that is no
        // longer attached.
        animatorSet?.cancel()
    }

    public override fun onDraw(canvas: Canvas) {
        if (clipEnabled) {
            clipPath.reset()
            clipPath.addCircle(width / 2F, height / 2F, clipRadius, Path.Direction.CCW)
            canvas.clipPath(clipPath)
        }
        // The layer keeps the DST_IN mask from erasing anything already drawn beneath; the paint
        // passed here is applied when the layer is composited back.
        val layerId = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), innerStrokePaint, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(innerHexagonPath, innerStrokePaint)
        canvas.save()
        // Scaling by 1.5 about the centre enlarges the mask bitmap before it rotates, so it covers
        // more of the view.
        canvas.scale(1.5F, 1.5F, width / 2F, height / 2F)
        canvas.rotate(rotationAngle, width / 2F, height / 2F)
        // DST_IN keeps the stroke pixels only where the mask has alpha, scaled by that alpha.
        canvas.drawBitmap(maskBitmap, (width - maskBitmap.width) / 2F, (height - maskBitmap.height) / 2F, maskPaint)
        canvas.restore()
        // Pops both the inner save and the layer, which composites the masked stroke onto the
        // canvas.
        canvas.restoreToCount(layerId)

        val outerLayerId = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), outerStrokePaint, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(outerHexagonPath, outerStrokePaint)
        canvas.save()
        canvas.scale(1.5F, 1.5F, width / 2F, height / 2F)
        canvas.rotate(-rotationAngle, width / 2F, height / 2F)
        canvas.drawBitmap(maskBitmap, (width - maskBitmap.width) / 2F, (height - maskBitmap.height) / 2F, maskPaint)
        canvas.restore()
        canvas.restoreToCount(outerLayerId)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val viewWidth = w.toFloat()
        val viewHeight = h.toFloat()
        val bounds = RectF()
        hexagonPath.computeBounds(bounds, true)
        // The inner rect is inset 10.43dp per side and the outer one 42.9dp, so innerHexagonPath
        // ends up the larger shape; in a 300px square at density 1, the inner rect spans 10.43 to
        // 289.57.
        val innerHexagonRect = RectF(ArrayUtils.dp(10.43f), ArrayUtils.dp(10.43f), viewWidth - ArrayUtils.dp(10.43f), viewHeight - ArrayUtils.dp(10.43f))
        val outerHexagonRect = RectF(ArrayUtils.dp(42.9f), ArrayUtils.dp(42.9f), viewWidth - ArrayUtils.dp(42.9f), viewHeight - ArrayUtils.dp(42.9f))
        val matrix = Matrix()
        // CENTER keeps the template's aspect ratio and centres it inside the target rect.
        matrix.setRectToRect(bounds, innerHexagonRect, Matrix.ScaleToFit.CENTER)
        // Writes the mapped copy into the destination and leaves the template unchanged for the
        // second mapping.
        hexagonPath.transform(matrix, innerHexagonPath)
        matrix.setRectToRect(bounds, outerHexagonRect, Matrix.ScaleToFit.CENTER)
        hexagonPath.transform(matrix, outerHexagonPath)
    }

    init {
        // Both stroke paints share a 4.15dp width and differ only in colour.
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = ArrayUtils.getColor(R.color.white_60_transparent)
        paint.strokeWidth = ArrayUtils.dp(4.15f)
        outerStrokePaint = paint
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = ArrayUtils.getColor(R.color.white_40_transparent)
        paint.strokeWidth = ArrayUtils.dp(4.15f)
        innerStrokePaint = paint
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        maskPaint = paint
        innerHexagonPath = Path()
        outerHexagonPath = Path()
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.png_main_circle_mask)
        clipRadius = ArrayUtils.dp(180)
        // Runs in init, so the template exists before onSizeChanged reads its bounds.
        ArrayUtils.parsePath(StringHelper.decode(""), hexagonPath)
    }

    /**
     * Forwarders that take the view as an explicit argument and call the matching instance method.
     */
    companion object {
        fun applyAlphaUpdate(view: TwoHexagonBorderView, animator: ValueAnimator) = view.applyAlphaUpdate(animator)

        fun applyRotationUpdate(view: TwoHexagonBorderView, animator: ValueAnimator) = view.applyRotationUpdate(animator)

        fun applyRadiusUpdate(view: TwoHexagonBorderView, animator: ValueAnimator) = view.applyRadiusUpdate(animator)
    }
}
