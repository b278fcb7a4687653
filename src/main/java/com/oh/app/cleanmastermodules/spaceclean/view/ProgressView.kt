/*
 * Draws a rounded bar that either loops a loading image or fills to a percentage. While progress
 * is -1, an infinite animator shifts offset, and onDraw tiles two copies of the image, clipped by
 * a mask built in onSizeChanged. Otherwise onDraw paints the background and then progressRect.
 * setProgress either sets progressRect at once or grows it with a short animator. Companion
 * helpers apply each animator frame and invalidate.
 */
package com.oh.app.cleanmastermodules.spaceclean.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import c.a.m.c.BitmapUtils
import c.a.m.c.StringHelper.decode
import com.oh.app.R

/**
 * 进度View：当progress为-1时显示加载动画，否则按照进度显示
 *
 */
class ProgressView constructor(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var progress = -1 // 进度，-1为加载中
    private var offset = 0F // 动画偏移距离
    private var radius = 0F // 进度圆角弧度
    private val progressBitmap = BitmapUtils.getBitmap(context, R.drawable.space_scan_progress_bg)!! // 加载动画图片
    private lateinit var maskBitmap: Bitmap // MASK遮罩
    private val fillPaint = Paint().apply { // 填充进度画笔
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val backgroundPaint = Paint().apply { // 背景画笔
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor(decode(""))
    }
    private val bounds = RectF() // 背景Rect
    private val progressRect = RectF() // 进度Rect
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) // 画笔混合模式
    /**
     * Runs from 0 to the image width every 3 s, repeating forever. The copies drawn at offset and
     * at offset minus width, e.g. 30 and -70 for width 100, leave no gap as the loop restarts.
     */
    private var animator: ValueAnimator = ValueAnimator.ofFloat(0f, progressBitmap.width.toFloat()).apply {
        // 加载动画平移距离
        duration = 3 * 1000
        repeatCount = -1
        addUpdateListener { updateOffset(this@ProgressView, it) }
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }

        if (progress < 0) { // 加载动画
            // The offscreen layer keeps the DST_IN mask acting only on the images drawn here, not
            // on whatever lies beneath the view.
            val saveCount: Int = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), fillPaint, Canvas.ALL_SAVE_FLAG)
            canvas.drawBitmap(progressBitmap, offset, 0F, null)
            canvas.drawBitmap(progressBitmap, offset - progressBitmap.width, 0F, null)
            fillPaint.xfermode = xfermode // 先用 MASK 遮罩取进度的混合区域
            canvas.drawBitmap(maskBitmap, 0F, 0F, fillPaint)
            // Cleared because the percentage branch and the mask drawing in onSizeChanged use the
            // same fillPaint.
            fillPaint.xfermode = null
            canvas.restoreToCount(saveCount)
        } else { // 按百分比显示进度
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint)
            canvas.drawRoundRect(progressRect, radius, radius, fillPaint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite loop so it no longer updates offset or invalidates after the view
        // leaves the window.
        animator.cancel()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        radius = h / 2F
        bounds.set(0F, 0F, w.toFloat(), h.toFloat())

        // 生成 MASK 遮罩
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(maskBitmap).drawRoundRect(bounds, radius, radius, fillPaint)
    }

    // 设置进度：-1 为加载中；animated 为 true 时以动画过渡，结束后回调 callback
    fun setProgress(progress: Int, animated: Boolean, callback: (() -> Unit)?) {
        this.progress = if (progress < 0) -1 else if (progress > 100) 100 else progress

        // Compares the raw argument, so only exactly -1 starts the loading loop; any other value
        // cancels it.
        if (progress == -1) {
            animator.start()
        } else {
            animator.cancel()
        }

        if (animated) {
            if (progress >= 0) {
                // E.g. width 400 and progress 50: progressRect grows to 200 px over 500 ms, then
                // callback runs.
                ValueAnimator.ofFloat(0F, width * progress / 100F).apply {
                    addUpdateListener { updateProgressRect(this@ProgressView, it) }
                    duration = 500L
                    start()
                    addListener(AnimationEndListener(callback))
                }
            }
        } else {
            // Applies the width at once; callback is not invoked on this path.
            progressRect.set(0F, 0F, width * progress / 100F, height.toFloat())
            invalidate()
        }
    }

    companion object {

        /**
         * The Float cast matches the ofFloat animators that call these helpers.
         */
        private fun updateProgressRect(view: ProgressView, animator: ValueAnimator) {
            view.progressRect.set(0F, 0F, animator.animatedValue as Float, view.height.toFloat())
            view.invalidate()
        }

        private fun updateOffset(view: ProgressView, animator: ValueAnimator) {
            view.offset = animator.animatedValue as Float
            view.invalidate()
        }
    }
}
