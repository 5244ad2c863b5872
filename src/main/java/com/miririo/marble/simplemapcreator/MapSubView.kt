/*
 * Shows a transparent overlay above a map image and previews the item being placed on it: a line
 * snapped to 22.5-degree steps, or a shape or text drawn around one point. Touches drive the
 * state. ACTION_DOWN records the start point and may capture the current view as the new
 * background. ACTION_MOVE moves the end point through changeEndPoint, and ACTION_UP sets
 * provisionalFlg and redraws. onDraw uses the external writeStatusSub, writeStatus and colorType
 * values to choose what to draw, and backgroundFlg asks it to paint only the background. Captured
 * images are kept in baseImage, which undo and redo walk through undoCount.
 */
package com.miririo.marble.simplemapcreator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.tan

class MapSubView : View {
    /**
     * Background bitmap drawn centred behind the preview. It is set from a capture, a history
     * entry or a loaded image; when it is null and writeStatusSub is 0, onDraw paints plain white
     * instead.
     */
    var mapImage: Bitmap? = null
    var onClickView: (() -> Unit)? = null
    /**
     * Called from onDraw after a committed line is drawn (unless a capture is running) and on
     * every draw of a point object.
     */
    var cursorMove: (() -> Unit)? = null
    /**
     * 0 is normal drawing. 1 is set while setMapImageBackground captures the view, so cursorMove
     * is not called. 2 makes the next onDraw paint only the background and then reset the flag to
     * 0.
     */
    var backgroundFlg: Int = 0
    private lateinit var mScaleGestureDetector: ScaleGestureDetector
    private lateinit var mapMain: MapMainView
    /**
     * Black dashed stroke, 15 px on and 15 px off, used for a line while the finger is still
     * dragging (provisionalFlg false).
     */
    private var dottedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Restyled in onDraw for each line type before every committed line draw.
     */
    private var linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * All four coordinates at zero means nothing to preview, and onDraw stops after the
     * background. Point objects use only startX and startY, as their centre.
     */
    var startX: Float = 0f
    var startY: Float = 0f
    var endX: Float = 0f
    var endY: Float = 0f
    var textString: String = ""
    /**
     * Half-side of the box, radius of the circles, text size or dot diameter, depending on the
     * object. objectSizeChange keeps it strictly between 10 and 300, but pinch scaling does not.
     */
    var objectSize: Float = 50f
    /**
     * Rotation in degrees, applied about the object's centre (startX, startY).
     */
    var objectRotate: Float = 0f
    /**
     * History of captured backgrounds. Index 0 is the oldest, and setMapImageBackground keeps at
     * most five entries.
     */
    var baseImage = ArrayList<Bitmap>()
    /**
     * Running pinch factor, clamped to 0.1–5. It is used only to work out how much objectSize
     * changes on each pinch step.
     */
    private var mScaleFactor = 1.0f
    /**
     * Set by line types 0–2. The else branch of the line styling reuses whatever value was set
     * last.
     */
    private var dottedStrokeWidth = 2f
    /**
     * False while a line is being dragged (dashed preview); true after ACTION_UP, when the line is
     * drawn in its type's style.
     */
    var provisionalFlg: Boolean = false
    /**
     * Set by ScaleListener during a pinch, so that onTouchEvent skips its own handling of that
     * event.
     */
    var scaleFlg: Boolean = false
    /**
     * Steps back from the newest entry of baseImage. Undo adds one, redo subtracts one, and a new
     * capture resets it to 0.
     */
    var undoCount : Int = 0
    /**
     * Direction code 0–7 written by changeEndPoint. The tunnel style uses it to offset its two
     * side rails.
     */
    var lineTilt : Int = 0
    /**
     * Called on ACTION_UP while buttonStatus is non-zero, instead of any drawing.
     */
    var popupwindowClose: (() -> Unit)? = null

    /**
     * The three constructors do the same paint and detector setup, so a change to one must be made
     * in all of them.
     */
    constructor(context: Context) : super(context, null) {
        // Fully transparent, so the views underneath show through wherever nothing is drawn.
        this.setBackgroundColor(Color.argb(0, 0, 0, 0))
        // 線幅,色,スタイルを指定する
        dottedPaint.color = Color.BLACK
        dottedPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 15f), 0f)
        dottedPaint.strokeWidth = dottedStrokeWidth
        dottedPaint.style = Paint.Style.STROKE
        // 線幅,色,スタイルを指定する
        linePaint.color = colorType
        linePaint.strokeWidth = dottedStrokeWidth
        linePaint.style = Paint.Style.STROKE
        // mScaleGestureDetector is lateinit and onTouchEvent uses it on every touch, so it must be
        // created here in each constructor.
        mScaleGestureDetector = ScaleGestureDetector(this.context, ScaleListener())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        this.setBackgroundColor(Color.argb(0, 0, 0, 0))
        // 線幅,色,スタイルを指定する
        dottedPaint.color = Color.BLACK
        dottedPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 15f), 0f)
        dottedPaint.strokeWidth = dottedStrokeWidth
        dottedPaint.style = Paint.Style.STROKE
        // 線幅,色,スタイルを指定する
        linePaint.color = colorType
        linePaint.strokeWidth = dottedStrokeWidth
        linePaint.style = Paint.Style.STROKE
        mScaleGestureDetector = ScaleGestureDetector(this.context, ScaleListener())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.setBackgroundColor(Color.argb(0, 0, 0, 0))
        // 線幅,色,スタイルを指定する
        dottedPaint.color = Color.BLACK
        dottedPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 15f), 0f)
        dottedPaint.strokeWidth = dottedStrokeWidth
        dottedPaint.style = Paint.Style.STROKE
        // 線幅,色,スタイルを指定する
        linePaint.color = colorType
        linePaint.strokeWidth = dottedStrokeWidth
        linePaint.style = Paint.Style.STROKE
        mScaleGestureDetector = ScaleGestureDetector(this.context, ScaleListener())
    }

    /**
     * Draws the background first, then stops early for the no-image, background-only,
     * empty-coordinate and mode-11 cases. Otherwise it draws a line (modes 0, 9, 10) or a point
     * object (every other mode).
     */
    override fun onDraw(canvas: Canvas) {

        // カスタムViewの描画処理
        //backGround
        if (mapImage != null) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Centres the bitmap. For example, a 1080 px view and a 1000 px bitmap give an offset
            // of 40; a bitmap wider than the view gets a negative offset and is cut off equally on
            // both sides.
            val widthRev: Float = (this.width - mapImage!!.width) / 2f
            val heightRev: Float = (this.height - mapImage!!.height) / 2f
            canvas.drawBitmap(mapImage!!, widthRev, heightRev, paint)
        } else if (writeStatusSub == 0) {
            val dottedPass = Path()
            canvas.drawPath(dottedPass, dottedPaint)
            canvas.drawColor(Color.WHITE)
            backgroundFlg = 0
            return
        }
        // After a capture or an undo or redo, only the restored background is shown for one pass,
        // so the preview is not drawn over the new snapshot.
        if (backgroundFlg == 2) {
            backgroundFlg = 0
            return
        }
        val dottedPass = Path()
        canvas.drawPath(dottedPass, dottedPaint)

        // This is the state after pointInit or before the first touch.
        if (startX == 0f && startY == 0f && endX == 0f && endY == 0f) {
            //nullStart
            return
        }

        if (writeStatusSub == 11) {
            return
        } else if (writeStatusSub == 0 || writeStatusSub == 9 || writeStatusSub == 10) {
            if (provisionalFlg) {
                // 线条粗细，颜色和风格
                linePaint.color = colorType
                //lineType
                when (writeStatus) {
                    //Point
                    0 -> {
                        // The circle is stamped every 0.5 px along the line, so the overlapping
                        // circles form one continuous 24 px stroke with round ends. Types 1 and 2
                        // do the same at 12 px and 2 px.
                        dottedStrokeWidth = 24f
                        val ovalPath = Path()
                        ovalPath.addOval(
                            0f - dottedStrokeWidth / 2,
                            0f - dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            Path.Direction.CW
                        )

                        linePaint.pathEffect = PathDashPathEffect(
                            ovalPath,
                            0.5f,
                            0f,
                            PathDashPathEffect.Style.TRANSLATE
                        )
                        linePaint.strokeWidth = dottedStrokeWidth
                        canvas.drawLine(startX, startY, endX, endY, linePaint)
                    }

                    //Line
                    1 -> {
                        dottedStrokeWidth = 12f
                        val ovalPath = Path()
                        ovalPath.addOval(
                            0f - dottedStrokeWidth / 2,
                            0f - dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            Path.Direction.CW
                        )

                        linePaint.pathEffect = PathDashPathEffect(
                            ovalPath,
                            0.5f,
                            0f,
                            PathDashPathEffect.Style.TRANSLATE
                        )
                        linePaint.strokeWidth = dottedStrokeWidth
                        canvas.drawLine(startX, startY, endX, endY, linePaint)
                    }

                    //Line2
                    2 -> {
                        dottedStrokeWidth = 2f
                        val ovalPath = Path()
                        ovalPath.addOval(
                            0f - dottedStrokeWidth / 2,
                            0f - dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            Path.Direction.CW
                        )

                        linePaint.pathEffect = PathDashPathEffect(
                            ovalPath,
                            0.5f,
                            0f,
                            PathDashPathEffect.Style.TRANSLATE
                        )
                        linePaint.strokeWidth = dottedStrokeWidth
                        canvas.drawLine(startX, startY, endX, endY, linePaint)
                    }

                    //Tunnel
                    3 -> {
                        // Tunnel: two 2 px rails on either side of the line, plus an 8 px centre
                        // line dashed 30 px on and 30 px off.
                        val linePaintTunnel = Paint(Paint.ANTI_ALIAS_FLAG)
                        val linePaintTunnelColor = Paint(Paint.ANTI_ALIAS_FLAG)
                        linePaintTunnel.color = colorType
                        linePaintTunnel.style = Paint.Style.STROKE
                        linePaintTunnel.strokeWidth = 2f
                        linePaintTunnelColor.color = colorType
                        linePaintTunnelColor.style = Paint.Style.STROKE
                        linePaintTunnelColor.pathEffect = DashPathEffect(floatArrayOf(30f, 30f), 0f)
                        linePaintTunnelColor.strokeWidth = 8f
                        var staX = 0f
                        var staY = 0f
                        // offset of the two side rails, depending on the snapped line direction
                        when (lineTilt) {
                            0 -> {
                                staX = 0f
                                staY = 5f
                            }
                            1 -> {
                                staX = 3f
                                staY = 4f
                            }
                            2 -> {
                                staX = 4f
                                staY = 4f
                            }
                            3 -> {
                                staX = 4f
                                staY = 2f
                            }
                            4 -> {
                                staX = 5f
                                staY = 0f
                            }
                            5, 6 -> {
                                staX = -3f
                                staY = 4f
                            }
                            7 -> {
                                staX = -4f
                                staY = 3f
                            }
                        }
                        canvas.drawLine(startX - staX, startY - staY, endX - staX, endY - staY, linePaintTunnel)
                        canvas.drawLine(startX + staX, startY + staY, endX + staX, endY + staY, linePaintTunnel)
                        canvas.drawLine(startX, startY, endX, endY, linePaintTunnelColor)
                    }

                    //heyper
                    4 -> {
                        // A 2 px solid line, plus 26 px wide dashes of 2 px every 52 px. Each dash
                        // shows as a short bar across the line. Both offsets are 0, so both draws
                        // follow the line itself.
                        val linePaintHyper = Paint(Paint.ANTI_ALIAS_FLAG)
                        val linePaintHyperColor = Paint(Paint.ANTI_ALIAS_FLAG)
                        linePaintHyper.color = colorType
                        linePaintHyper.style = Paint.Style.STROKE
                        linePaintHyper.strokeWidth = 2f
                        linePaintHyperColor.color = colorType
                        linePaintHyperColor.style = Paint.Style.STROKE
                        linePaintHyperColor.pathEffect = DashPathEffect(floatArrayOf(2f,50f), 0f)
                        linePaintHyperColor.strokeWidth = 26f
                        val staX = 0f
                        val staY = 0f
                        canvas.drawLine(startX - staX, startY - staY, endX - staX, endY - staY, linePaintHyper)
                        canvas.drawLine(startX - staX, startY - staY, endX - staX, endY - staY, linePaintHyperColor)
                    }

                    // other line types keep the current stroke width
                    else -> {
                        val ovalPath = Path()
                        ovalPath.addOval(
                            0f - dottedStrokeWidth / 2,
                            0f - dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            dottedStrokeWidth / 2,
                            Path.Direction.CW
                        )

                        linePaint.pathEffect = PathDashPathEffect(
                            ovalPath,
                            0.5f,
                            0f,
                            PathDashPathEffect.Style.TRANSLATE
                        )
                        linePaint.strokeWidth = dottedStrokeWidth
                        canvas.drawLine(startX, startY, endX, endY, linePaint)
                    }
                }
                // A draw started by a capture (backgroundFlg 1) must not report cursor movement.
                if (backgroundFlg != 1) {
                    if (cursorMove != null) {
                        cursorMove!!()
                    }
                }
            } else {
                // While dragging, only the plain dashed guide line is shown.
                canvas.drawLine(startX, startY, endX, endY, dottedPaint)
            }
        } else {
            //座標指定
            val startX = startX
            val startY = startY
            val pushPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Called on every draw of a point object, including the draw made during a capture.
            if (cursorMove != null) {
                cursorMove!!()
            }
            //object Rotate
            if (objectRotate != 0f) {
                // Everything drawn below in this pass is rotated about the object's centre.
                canvas.rotate(objectRotate, startX, startY)
            }
            when (writeStatusSub) {
                //Box
                1 -> {
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.FILL_AND_STROKE
                    pushPaint.strokeWidth = 1f
                    // A square with side 2×objectSize. For example, size 50 at (200,300) covers x
                    // 150–250 and y 250–350.
                    canvas.drawRect(
                        startX - objectSize,
                        startY - objectSize,
                        startX + objectSize,
                        startY + objectSize,
                        pushPaint
                    )
                }
                //circle
                2 -> {
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.FILL_AND_STROKE
                    pushPaint.isAntiAlias = true
                    pushPaint.strokeWidth = 1f
                    canvas.drawCircle(startX, startY, objectSize, pushPaint)
                }
                //stroke circle
                3 -> {
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.STROKE
                    pushPaint.isAntiAlias = true
                    pushPaint.strokeWidth = 4f
                    canvas.drawCircle(startX, startY, objectSize, pushPaint)
                }
                //double circle
                4 -> {
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.STROKE
                    pushPaint.isAntiAlias = true
                    pushPaint.strokeWidth = 4f
                    canvas.drawCircle(startX, startY, objectSize, pushPaint)
                    // The inner ring has 0.6 of the outer radius; for example, 50 gives 30.
                    canvas.drawCircle(startX, startY, objectSize * 0.6f, pushPaint)
                }
                //text
                8 -> {
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.FILL_AND_STROKE
                    pushPaint.textSize = objectSize
                    // startX is the text's left edge (default alignment) and startY is its
                    // baseline, not its centre.
                    canvas.drawText(textString, startX, startY, pushPaint)
                }
                //dokan point
                5 -> {
                    // A gray rounded bar holding three dots: blue, yellow and red. With objectSize
                    // 50, the bar runs from x−75 to x+75 and is 50 px tall. dotGap is 5, so each
                    // dot is 40 px across, centred at x−45, x and x+45.
                    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    // ドットの直径の指定
                    var dotSize = objectSize
                    val ovalPath = Path()
                    ovalPath.addOval(0f - dotSize / 2, 0f - dotSize / 2, dotSize / 2, dotSize / 2, Path.Direction.CW)
                    paint.pathEffect = PathDashPathEffect(
                        ovalPath,
                        0.5f,
                        0f,
                        PathDashPathEffect.Style.TRANSLATE
                    )
                    paint.style = Paint.Style.STROKE
                    paint.color = Color.GRAY
                    paint.strokeWidth = dotSize
                    canvas.drawLine(startX - dotSize, startY, startX + dotSize, startY, paint)

                    // ドットの直径の指定
                    val dotGap = dotSize / 10
                    dotSize -= dotGap * 2
                    val ovalPath2 = Path()
                    ovalPath2.addOval(0f - dotSize / 2, 0f - dotSize / 2, dotSize / 2, dotSize / 2, Path.Direction.CW)
                    pushPaint.pathEffect = PathDashPathEffect(
                        ovalPath2,
                        0.5f,
                        0f,
                        PathDashPathEffect.Style.TRANSLATE
                    )
                    pushPaint.style = Paint.Style.STROKE
                    pushPaint.strokeWidth = dotSize
                    pushPaint.color = Color.BLUE
                    //Left
                    canvas.drawLine((startX - dotSize) - dotGap - 0.1f, startY, startX - dotSize - dotGap, startY, pushPaint)
                    pushPaint.color = Color.YELLOW
                    canvas.drawLine(startX - 0.1f, startY, startX, startY, pushPaint)
                    //Right
                    pushPaint.color = Color.RED
                    canvas.drawLine((startX + dotSize) + dotGap + 0.1f, startY, startX + dotSize + dotGap, startY, pushPaint)
                }
                //road point
                6 -> {
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.STROKE
                    pushPaint.strokeWidth = 4f
                    // A 4×objectSize by 2×objectSize rectangle. The white fill drawn next covers
                    // the inside, but the 4 px stroke reaches 2 px beyond the fill, so a 2 px rim
                    // in colorType stays visible.
                    canvas.drawRect(
                        startX - objectSize * 2,
                        startY - objectSize,
                        startX + objectSize * 2,
                        startY + objectSize,
                        pushPaint
                    )
                    pushPaint.color = Color.WHITE
                    pushPaint.style = Paint.Style.FILL
                    canvas.drawRect(
                        startX - objectSize * 2,
                        startY - objectSize,
                        startX + objectSize * 2,
                        startY + objectSize,
                        pushPaint
                    )
                }
                //relayPoint
                7 -> {
                    // The stroke is objectSize/20 with a minimum of 2. For example, 50 gives 2.5
                    // and 30 gives 2.
                    val objSize:Float = objectSize / 20
                    val strWidth = if(objSize < 2f) 2f else objSize
                    pushPaint.color = colorType
                    pushPaint.style = Paint.Style.STROKE
                    pushPaint.strokeWidth = strWidth
                    // A vertical post 4×objectSize tall, a crossbar through its centre, a bar at
                    // startY+objectSize, and a diagonal from the crossbar's left end to the top of
                    // the post.
                    canvas.drawLine(
                        startX,
                        startY - objectSize * 2,
                        startX,
                        startY + objectSize * 2,
                        pushPaint
                    )
                    canvas.drawLine(startX - objectSize, startY, startX + objectSize, startY, pushPaint)
                    canvas.drawLine(
                        startX - objectSize,
                        startY + objectSize,
                        startX + objectSize,
                        startY + objectSize,
                        pushPaint
                    )
                    canvas.drawLine(startX - objectSize, startY, startX, startY - objectSize * 2, pushPaint)
                }
            }
        }

    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {

        // While buttonStatus is non-zero, every touch is consumed, and only lifting the finger
        // closes the popup.
        if (buttonStatus != 0) {
            if (ev?.action == MotionEvent.ACTION_UP) {
                if (popupwindowClose != null) {
                    popupwindowClose!!()
                }
            }
            return true
        }

        // Cleared before the detector runs, so it reflects only this event's onScale call.
        scaleFlg = false
        mScaleGestureDetector.onTouchEvent(ev)
        if (scaleFlg) {
            return true
        }
        when (ev?.action) {
            //タッチ開き
            MotionEvent.ACTION_DOWN -> {
                // When not continuing a line, a touch in modes 0 or 9 first captures the view
                // (including the last committed line) as the new background. Mode 11 goes back to
                // 0.
                if (continueLine == false) {
                    when (writeStatusSub) {
                        0, 9 -> {
                            setMapImageBackground()
                        }
                        //objection Select/Scale
                        11 -> {
                            writeStatusSub = 0
                        }
                    }
                } else {
                    if (writeStatusSub == 11) {
                        writeStatusSub = 0
                    }
                }
                // In mode 9, the finger drags the whole existing line, which stays centred under
                // it.
                if (writeStatusSub == 9) {
                    lineMoveAction(ev.x, ev.y)
                } else {
                    startX = ev.x
                    startY = ev.y
                    // Starting a new line: mode 10 means that MOVE events set the end point.
                    if (writeStatusSub == 0) {
                        writeStatusSub = 10
                        provisionalFlg = false
                    }
                    if (buttonStatus != 0) {
                        if (onClickView != null) {
                            onClickView!!()
                        }
                    } else if (writeStatusSub != 10) {
                        invalidate()
                    }
                }
            }
            //タッチ離れ
            MotionEvent.ACTION_UP -> {
                //Before Point Object
                if (writeStatusSub == 10) {
                    if (continueLine == true) {
                        writeStatusSub = 9
                    } else {
                        writeStatusSub = 0
                    }
                }
                // The next draw shows the line in its type's style instead of the dashed guide.
                provisionalFlg = true
                invalidate()
            }
            //タッチ移動
            MotionEvent.ACTION_MOVE -> {
                //Before Point Object
                if (writeStatusSub == 10) {
                    // The raw finger position is snapped by changeEndPoint before the redraw.
                    endX = ev.x
                    endY = ev.y
                    provisionalFlg = false
                    changeEndPoint()
                } else if (writeStatusSub == 9) {
                    lineMoveAction(ev.x, ev.y)
                    // lineMoveAction already calls invalidate.
                    return true
                } else {
                    // In any other mode, the object's centre follows the finger.
                    startX = ev.x
                    startY = ev.y
                }
                invalidate()
            }
        }

        return true
    }

    fun mapMainInit(mapMainInit: MapMainView) {
        // mapMain is lateinit, so any access to it before this call throws.
        mapMain = mapMainInit
    }

    /**
     * Snaps the line to the nearest multiple of 22.5 degrees. It keeps the length along the
     * dominant axis and changes the other coordinate. The limits tan(π/16) and tan(3π/16), at
     * 11.25° and 33.75°, lie halfway between the steps. Example: start (0,0) and finger (100,30).
     * Since 19.9 < 30 < 66.8, the 22.5° branch applies, endY becomes 41.4 and the tilt is 7. Codes
     * describe the line's orientation, not the drag direction: 0 horizontal, 4 vertical, 2 and 6
     * diagonal, 1 and 7 shallow, 3 and 5 steep. When x equals y, the vertical branch is taken.
     */
    fun changeEndPoint() {
        var x = abs(startX - endX)
        var y = abs(startY - endY)
        var tiltEx = 0
        if (x > y) {
            // snap to horizontal
            if ((x * tan(PI / 16)) > y) {
                endY = startY
                tiltEx = 0
                // snap to 22.5 degrees
            } else if ((x * tan(PI / 16 * 3)) > y) {
                if (startY > endY) {
                    endY = (startY - x * tan(PI / 8)).toFloat()
                    if (startX > endX) {
                        tiltEx = 7
                    } else {
                        tiltEx = 1
                    }
                } else {
                    endY = (startY + x * tan(PI / 8)).toFloat()
                    if (startX > endX) {
                        tiltEx = 1
                    } else {
                        tiltEx = 7
                    }
                }
                // snap to 45 degrees
            } else {
                if (startY > endY) {
                    endY = startY - x
                    if (startX > endX) {
                        tiltEx = 6
                    } else {
                        tiltEx = 2
                    }
                } else {
                    endY = startY + x
                    if (startX > endX) {
                        tiltEx = 2
                    } else {
                        tiltEx = 6
                    }
                }
            }
        } else {
            // snap to vertical
            if ((y * tan(PI / 16)) > x) {
                endX = startX
                tiltEx = 4
                // snap to 22.5 degrees from vertical
            } else if ((y * tan(PI / 16 * 3)) > x) {
                if (startX > endX) {
                    endX = (startX - y * tan(PI / 8)).toFloat()
                    if (startY > endY) {
                        tiltEx = 5
                    } else {
                        tiltEx = 3
                    }
                } else {
                    endX = (startX + y * tan(PI / 8)).toFloat()
                    if (startY > endY) {
                        tiltEx = 3
                    } else {
                        tiltEx = 5
                    }
                }
                // snap to 45 degrees
            } else {
                if (startX > endX) {
                    endX = startX - y
                    if (startY > endY) {
                        tiltEx = 6
                    } else {
                        tiltEx = 2
                    }
                } else {
                    endX = startX + y
                    if (startY > endY) {
                        tiltEx = 2
                    } else {
                        tiltEx = 6
                    }
                }
            }
        }
        lineTilt = tiltEx
    }

    /**
     * Ignored in line modes 0, 9, 10 and 11, where scaleFlg stays false. Otherwise objectSize is
     * scaled by the change in the clamped running factor, so growth stops at the limit. Example:
     * factor 4 and a gesture of 1.5 give 6, clamped to 5, so the ratio is 1.25 and objectSize goes
     * from 50 to 62.5.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            when (writeStatusSub) {
                0, 9, 10,11 -> {
                }
                else -> {
                    scaleFlg = true
                    val scaleStackB = mScaleFactor
                    mScaleFactor *= scaleGestureDetector.scaleFactor

                    // Don't let the object get too small or too large.
                    mScaleFactor = java.lang.Math.max(0.1f, java.lang.Math.min(mScaleFactor, 5.0f))
                    val scaleChange = mScaleFactor / scaleStackB
                    objectSize *= (scaleChange)

                    invalidate()
                }
            }
            // Returning true makes the detector report each later scaleFactor relative to this
            // event, which the running product above relies on.
            return true
        }
    }

    //Point AddMark
    fun addMarkAction() {
        // Puts the object at the centre of the view.
        startX = width / 2f
        startY = height / 2f
        invalidate()
    }

    //Line Action
    fun lineMoveAction(moveX: Float, moveY: Float) {
        // Keeps the line's vector and centres it on the finger. Example: start (100,100), end
        // (300,200) and finger (500,500) give start (600,550) and end (400,450). The endpoints
        // trade places on each call, but the segment drawn has the same length and slope.
        val diffX = (startX - endX) / 2f
        val diffY = (startY - endY) / 2f
        startX = moveX - diffX
        endX = moveX + diffX
        startY = moveY - diffY
        endY = moveY + diffY
        invalidate()
    }

    //Object Action
    fun objectMoveAction(moveType: Int, changeSize: Float) {
        // moveType 0–3 moves up, down, left or right by changeSize. Line modes move both ends;
        // point objects move only their centre. Any other moveType changes nothing but still
        // redraws.
        when (writeStatusSub) {
            0, 9 -> {
                when (moveType) {
                    0 -> {
                        startY -= changeSize
                        endY -= changeSize
                    }
                    1 -> {
                        startY += changeSize
                        endY += changeSize
                    }
                    2 -> {
                        startX -= changeSize
                        endX -= changeSize
                    }
                    3 -> {
                        startX += changeSize
                        endX += changeSize
                    }
                }
            }
            else -> {
                when (moveType) {
                    0 -> {
                        startY -= changeSize
                    }
                    1 -> {
                        startY += changeSize
                    }
                    2 -> {
                        startX -= changeSize
                    }
                    3 -> {
                        startX += changeSize
                    }
                }
            }
        }
        invalidate()
    }

    fun objectSizeChange(changeSize: Float) {
        // A change is applied only when the result stays strictly between 10 and 300. For example,
        // 295 + 10 = 305 is rejected and the size stays 295.
        val changeSet = objectSize + changeSize
        if (writeStatusSub != 8) {
            if (changeSet > 10 && changeSet < 300) {
                objectSize = changeSet
                invalidate()
            }
        } else {
            if (changeSet > 10 && changeSet < 300) {
                objectSize = changeSet
                invalidate()
            }
        }
    }

    fun objectRotateChange(changeDegree: Float) {
        // Degrees add up with no wrap or limit.
        objectRotate += changeDegree
        invalidate()
    }

    //BackGround
    fun setMapImageBackground() {
        // The flag is 1 during the capture, so the draw it triggers skips cursorMove. The capture
        // becomes the new background and the newest history entry. If no capture is returned, the
        // method ends with backgroundFlg still 1 and the history unchanged.
        backgroundFlg = 1
        val captureBitmap = getViewCapture() ?: return
        mapImage = captureBitmap
        baseImage.add(mapImage!!)
        // Past five entries, the oldest is dropped.
        if (baseImage.size > 5) {
            //remove
            baseImage.removeAt(0)
        }
        undoCount = 0
        // Makes the next draw show only the new background.
        backgroundFlg = 2
        invalidate()
    }

    //View Capture
    fun getViewCapture(): Bitmap? {
        // キャッシュ済みBitmapを有効にする
        isDrawingCacheEnabled = true
        // キャッシュ済みのBitmapを取得する
        val bitmap = drawingCache
        if (bitmap != null) {
            val create = Bitmap.createBitmap(bitmap)
            isDrawingCacheEnabled = false
            return create
        }
        return null
    }

    //undo spin
    fun imageUndoAction() {
        // If the index goes past the oldest entry, getMapSubImage returns null and the image
        // stays, but the counter keeps the step.
        undoCount += 1
        imageUpdateAction()
    }

    //redo spin
    fun imageRedoAction() {
        undoCount -= 1
        imageUpdateAction()
    }

    fun imageUpdateAction() {
        // With an invalid index nothing changes. Otherwise the chosen snapshot is shown alone on
        // the next draw.
        val bitmap = getMapSubImage() ?: return
        mapImage = bitmap
        backgroundFlg = 2
        invalidate()
    }

    /**
     * Index 0 of the history is the oldest snapshot. undoCount counts steps back from the newest:
     * with 5 entries and undoCount 2, snapshot 2 is shown. An index outside the history yields
     * null, and the caller then keeps the current image.
     */
    fun getMapSubImage(): Bitmap? {
        // A negative undoCount, from redoing past the newest entry, also fails the check. For
        // example, 5 entries and undoCount −1 give index 5, which returns null.
        val seccon = baseImage.size - undoCount - 1
        if (baseImage.size > seccon && seccon >= 0) {
            return baseImage[seccon]
        }
        return null
    }

    //delete
    fun imageDeleteAction() {
        // With no image and writeStatusSub set to 0 by pointInit, the next draw is a plain white
        // fill.
        baseImage.clear()
        undoCount = 0
        mapImage = null
        pointInit()
        invalidate()
    }

    //load
    fun imageLoadAction(loadImage: Bitmap) {
        // The history restarts with the loaded image as its only entry, so undo has nothing
        // earlier to go back to.
        baseImage.clear()
        undoCount = 0
        mapImage = loadImage
        baseImage.add(loadImage)
        //point Init
        pointInit()
        invalidate()
    }

    fun imageSaveAction() {
    }

    fun pointInit() {
        //座標指定
        startX = 0f
        startY = 0f
        endX = 0f
        endY = 0f
        writeStatusSub = 0
    }

}
