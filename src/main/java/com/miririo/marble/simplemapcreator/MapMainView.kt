/*
 * An ImageView that shows the map bitmap on a fully transparent background, so views beneath it
 * stay visible outside the image. Each constructor also reads the screen density and prepares an
 * opaque red stroke paint two pixels wide.
 */
package com.miririo.marble.simplemapcreator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

class MapMainView : ImageView {

    var startX: Float = 0f
    var startY : Float = 0f
    var endX  : Float = 0f
    var endY  : Float = 0f
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineStrokeWidth: Float = 2.0f
    /**
     * Pixels per dp, read from displayMetrics.density; at a density of 2.0, 1 dp spans 2 pixels.
     */
    private var dp = 0f

    /**
     * All three constructors repeat the same setup, so a change to the background or paint must be
     * made in each one; property initializers such as lineStrokeWidth run before these bodies, so
     * their values are ready here.
     */
    constructor(context: Context) : super(context, null) {
        setBackgroundColor(Color.argb(0, 0, 0, 0))

        //dpを定義
        val r = resources
        dp = r.displayMetrics.density

        paint.color = Color.argb(255, 255, 0, 0)
        paint.strokeWidth = lineStrokeWidth
        paint.style = Paint.Style.STROKE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(Color.argb(0, 0, 0, 0))

        //dpを定義
        val r = resources
        dp = r.displayMetrics.density

        paint.color = Color.argb(255, 255, 0, 0)
        paint.strokeWidth = lineStrokeWidth
        paint.style = Paint.Style.STROKE

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(Color.argb(0, 0, 0, 0))

        //dpを定義
        val r = resources
        dp = r.displayMetrics.density

        paint.color = Color.argb(255, 255, 0, 0)
        paint.strokeWidth = lineStrokeWidth
        paint.style = Paint.Style.STROKE
    }


    /**
     * マップイメージ表示
     *
     */
    fun setMapImage(image: Bitmap) {
        setImageBitmap(image)
    }
}
