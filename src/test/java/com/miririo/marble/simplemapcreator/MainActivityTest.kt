/*
 * Exercises the main editor screen through Editor. It covers the title over the editor, a dragged
 * line with its snapped guide, the angle snapping, text entry, the held arrow, and the cursor
 * pad's resize, turn, set and cancel. It also covers which pad buttons each mode shows, pinch
 * resizing and popup closing. Several cases read or set the shared globals writeStatusSub and
 * buttonStatus directly.
 */
package com.miririo.marble.simplemapcreator

import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheEditorUnderTheTitleUntilTheTitleButtonIsTapped() {
        // The editor's start takes at least one second, and the assertion keeps that wait in
        // place.
        val started = System.nanoTime()
        val editor = Editor()
        assertTrue(System.nanoTime() - started >= 1_000_000_000L)
        val title = editor.activity.findViewById<View>(R.id.titleButton)
        assertEquals(View.VISIBLE, title.visibility)
        assertTrue(editor.map.isShown)
        // No cursor pad shows before anything is drawn.
        assertEquals(listOf<Int>(), editor.shownPads())

        // Tapping the title hides it and fades the title image with an AlphaAnimation.
        editor.tap(title)
        assertEquals(View.INVISIBLE, title.visibility)
        assertTrue(editor.activity.findViewById<View>(R.id.titleImageView).animation is AlphaAnimation)
    }

    @Test
    fun dragShowsASnappedGuideThenTheLineAndTheNextTouchBakesIt() {
        val editor = Editor()
        editor.touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        // The down alone already stores the blank picture as the first history entry.
        assertEquals(1, editor.map.baseImage.size)
        // The move to (150, 60) from (50, 50) is about 5.7 degrees off level, so the dashed guide
        // snaps flat and ends at y 50.
        editor.touch(MotionEvent.ACTION_MOVE, 150f, 60f)
        val guide = editor.frame().getDrawnLine(0)
        assertEquals(50f, guide.stopY)
        assertTrue(guide.paint.pathEffect is DashPathEffect)

        // Lifting draws the solid line, 24 wide and black by default, and shows the fourth cursor
        // layout for moving it.
        editor.touch(MotionEvent.ACTION_UP, 150f, 60f)
        val line = editor.frame().getDrawnLine(0)
        assertEquals(24f, line.paint.strokeWidth)
        assertEquals(Color.BLACK, line.paint.color)
        assertEquals(listOf(R.id.cursorLayout4), editor.shownPads())

        // A touch elsewhere bakes the pending line into a second picture and starts a new line at
        // x 200.
        editor.touch(MotionEvent.ACTION_DOWN, 200f, 250f)
        assertEquals(2, editor.map.baseImage.size)
        assertEquals(200f, editor.map.startX)
        assertEquals(10, writeStatusSub)
    }

    @Test
    fun theGuideSnapsTo22AndAHalfDegreeSteps() {
        val map = Editor().map
        // Puts the start at (100, 100) and an end, snaps, and returns the end rounded to whole
        // pixels with the tilt index.
        fun snap(endX: Float, endY: Float): List<Any> {
            map.startX = 100f
            map.startY = 100f
            map.endX = endX
            map.endY = endY
            map.changeEndPoint()
            return listOf(Math.round(map.endX), Math.round(map.endY), map.lineTilt)
        }
        // An offset of (100, 10) is 5.7 degrees, which is nearest 0, so the end drops to y 100.
        assertEquals(listOf(200, 100, 0), snap(200f, 110f))
        // An offset of (100, 30) is 16.7 degrees below level, nearest 22.5. The longer x offset is
        // kept, and y becomes 100 + 100·tan 22.5 ≈ 141.
        assertEquals(listOf(200, 141, 7), snap(200f, 130f))
        // An offset of (100, -90) is 42 degrees up, which snaps to 45, so y becomes 100 − 100 = 0.
        assertEquals(listOf(200, 0, 2), snap(200f, 10f))
        // An offset of (10, -100) is nearly straight up, so the end moves onto x 100 and keeps y
        // 0.
        assertEquals(listOf(100, 0, 4), snap(110f, 0f))
        // In (-30, 100) the longer y offset is kept at 200, and x becomes 100 − 100·tan 22.5 ≈ 59.
        assertEquals(listOf(59, 200, 3), snap(70f, 200f))
    }

    @Test
    fun enterPlacesTheTypedTextAndASecondTapOnTextClosesTheEntry() {
        val editor = Editor()
        val entry = editor.activity.findViewById<EditText>(R.id.editText)
        // The first tap opens the text entry with focus. A second tap closes it and returns
        // buttonStatus to 0.
        editor.tap(R.id.textButton)
        assertTrue(entry.isShown && entry.hasFocus())
        editor.tap(R.id.textButton)
        assertTrue(!entry.isShown && buttonStatus == 0)

        editor.tap(R.id.textButton)
        entry.setText("Harbour")
        // Enter on key up places the text at the map's horizontal centre at size 50, closes the
        // entry and shows one cursor pad.
        entry.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        val text = editor.frame().getDrawnTextEvent(0)
        assertEquals("Harbour", text.text)
        assertEquals(editor.map.width / 2f, text.x)
        assertEquals(50f, text.paint.textSize)
        assertTrue(!entry.isShown)
        assertEquals(1, editor.shownPads().size)
    }

    @Test
    fun aHeldArrowMovesEightPixelsATickThroughTheMainThreadUntilReleased() {
        val editor = Editor()
        editor.drag(50f, 50f, 150f, 50f)
        // One tap on up moves the line by 2 pixels, from y 50 to 48.
        editor.tap(editor.pad(R.id.cursorUpButton))
        assertEquals(48f, editor.map.startY)

        val up = editor.pad(R.id.cursorUpButton)
        // A long click starts a repeat of 8 pixels a tick. Idling after 500 ms runs the ticks
        // posted so far, so y is 48 minus a whole number of 8s, at least one.
        up.performLongClick()
        Thread.sleep(500)
        editor.frame()
        val held = editor.map.startY
        assertTrue(held <= 40f && (48f - held) % 8f == 0f)
        // The whole line moves, so its end y matches its start y.
        assertEquals(held, editor.map.endY)

        // A click ends the hold. Once the first 300 ms have passed, a further wait and an idle
        // leave y unchanged.
        up.performClick()
        Thread.sleep(300)
        editor.frame()
        val released = editor.map.startY
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(released, editor.map.startY)
    }

    @Test
    fun thePadResizesWithinItsBoundsTurnsSetsAndCancels() {
        val editor = Editor()
        editor.tap(R.id.markButton)
        // An orientation mark shows every pad button, including resize and turn.
        editor.tap(editor.popup(R.id.orientationButton))
        editor.tap(editor.pad(R.id.cursorBicButton))
        // From the starting 50, bigger then smaller ends at 52, so the two steps differ by 2.
        editor.tap(editor.pad(R.id.cursorLittleButton))
        assertEquals(52f, editor.map.objectSize)
        // At 298 a bigger tap leaves the size unchanged, because the size is held under its upper
        // bound.
        editor.map.objectSize = 298f
        editor.tap(editor.pad(R.id.cursorBicButton))
        assertEquals(298f, editor.map.objectSize)
        editor.tap(editor.pad(R.id.cursorTurn1Button))
        editor.tap(editor.pad(R.id.cursorTurn1Button))
        // Two turns one way and one the other leave a net 22.5 degrees.
        editor.tap(editor.pad(R.id.cursorTurn2Button))
        assertEquals(22.5f, editor.map.objectRotate)

        // Set bakes the mark into the first picture, hides the pad and resets writeStatusSub to 0.
        editor.tap(editor.pad(R.id.cursorSetButton))
        assertEquals(listOf<Int>(), editor.shownPads())
        assertEquals(1, editor.map.baseImage.size)
        assertEquals(0, writeStatusSub)

        editor.drag(50f, 50f, 150f, 50f)
        // Cancel on a pending line hides the pad, and the next frame draws no line.
        editor.tap(editor.pad(R.id.cursorCancelButton))
        assertEquals(listOf<Int>(), editor.shownPads())
        assertEquals(0, editor.frame().linePaintHistoryCount)
    }

    @Test
    fun thePadShowsOnlyTheButtonsThatTheObjectsModeAllows() {
        val editor = Editor()
        fun shown() = listOf(R.id.cursorUpButton, R.id.cursorLittleButton, R.id.cursorBicButton,
            R.id.cursorTurn1Button, R.id.cursorTurn2Button).map { editor.pad(it).visibility == View.VISIBLE }
        // A line shows only the move buttons; a circle adds resizing; an orientation mark adds
        // turning as well.
        editor.drag(50f, 50f, 150f, 50f)
        assertEquals(listOf(true, false, false, false, false), shown())
        editor.tap(R.id.markButton)
        editor.tap(editor.popup(R.id.circleButton))
        assertEquals(listOf(true, true, true, false, false), shown())
        editor.tap(R.id.markButton)
        editor.tap(editor.popup(R.id.orientationButton))
        assertEquals(listOf(true, true, true, true, true), shown())
    }

    @Test
    fun aPinchResizesAMark() {
        val editor = Editor()
        writeStatusSub = 2
        editor.map.addMarkAction()
        val time = SystemClock.uptimeMillis()
        val ids = intArrayOf(0, 1)
        fun pinch(action: Int, span: Float) {
            val points = arrayOf(MotionEvent.PointerCoords(), MotionEvent.PointerCoords())
            points[0].x = 160f - span / 2; points[0].y = 150f
            points[1].x = 160f + span / 2; points[1].y = 150f
            editor.map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2,
                ids.map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray(), points, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // The first finger goes down alone at x 60, the left point of the first span (160 − 200 /
        // 2).
        editor.touch(MotionEvent.ACTION_DOWN, 60f, 150f)
        // Pointer 1 joins with ACTION_POINTER_DOWN carrying its index in the pointer-index bits,
        // and two moves widen the span to 250 and then 300 around x 160.
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f)
        pinch(MotionEvent.ACTION_MOVE, 250f)
        pinch(MotionEvent.ACTION_MOVE, 300f)
        assertEquals(60f, editor.map.objectSize, 0.01f)
    }

    @Test
    fun popupsCloseOnASecondTapOrOnTheMapAndLeavingDropsAnUnsetObject() {
        val editor = Editor()
        editor.tap(R.id.roadButton)
        val road = editor.activity.popupWindow!!
        editor.tap(R.id.colorButton)
        assertTrue(!road.isShowing && editor.activity.popupWindow!!.isShowing)
        editor.tap(R.id.colorButton)
        assertNull(editor.activity.popupWindow)

        editor.tap(R.id.editButton)
        // With the edit popup open, a tap on the map only closes the popup, so no picture is
        // stored.
        editor.touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        editor.touch(MotionEvent.ACTION_UP, 100f, 100f)
        assertNull(editor.activity.popupWindow)
        assertEquals(0, editor.map.baseImage.size)

        editor.drag(50f, 50f, 150f, 50f)
        // Pausing with a pending line drops it, so the next frame draws no line.
        editor.controller.pause()
        assertEquals(0, editor.frame().linePaintHistoryCount)
    }
}
