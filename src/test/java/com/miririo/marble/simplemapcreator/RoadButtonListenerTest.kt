/*
 * Checks the road popup. A picked line type shapes what the next drag draws. The continue-line
 * switch, once turned on, is still on in a newly started activity, and it makes a touch move a
 * finished line as a whole.
 */
package com.miririo.marble.simplemapcreator

import android.view.MotionEvent
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoadButtonListenerTest {

    @Test
    fun aChosenLineTypeIsWhatTheNextDragDraws() {
        val editor = Editor()
        editor.tap(R.id.roadButton)
        editor.tap(editor.popup(R.id.tunnelButton))
        // Picking a type closes the popup, which returns buttonStatus to 0.
        assertEquals(0, buttonStatus)
        editor.drag(50f, 50f, 150f, 50f)
        val tunnel = editor.frame()
        // The tunnel is three lines with widths 2, 2 and 8; the first sits at y 45, 5 above the
        // dragged y of 50.
        assertEquals(listOf(2f, 2f, 8f), (0..2).map { tunnel.getDrawnLine(it).paint.strokeWidth })
        assertEquals(45f, tunnel.getDrawnLine(0).startY)

        // Picking road2 while the tunnel line is still pending redraws that line as one line, 12
        // wide.
        editor.tap(R.id.roadButton)
        editor.tap(editor.popup(R.id.road2Button))
        val road = editor.frame()
        assertEquals(1, road.linePaintHistoryCount)
        assertEquals(12f, road.getDrawnLine(0).paint.strokeWidth)
    }

    @Test
    fun continueLineIsKeptForTheNextStartAndMovesAFinishedLineAsAWhole() {
        val first = Editor()
        first.tap(R.id.roadButton)
        val switch = first.popup(R.id.continueLineSwitch) as Switch
        assertFalse(switch.isChecked)
        first.tap(switch)
        assertTrue(switch.isChecked)
        // The first activity is destroyed so that the second one starts fresh, yet continueLine
        // still reads true.
        first.controller.pause().stop().destroy()

        val editor = Editor()
        assertTrue(continueLine)
        editor.drag(50f, 50f, 150f, 50f)
        // The line's centre (100, 50) moves to the touch at (130, 110), so its ends become (80,
        // 110) and (180, 110).
        editor.touch(MotionEvent.ACTION_DOWN, 120f, 100f)
        editor.touch(MotionEvent.ACTION_MOVE, 130f, 110f)
        assertEquals(listOf(80f, 110f, 180f, 110f), listOf(editor.map.startX, editor.map.startY, editor.map.endX, editor.map.endY))
        // Moving the line stores no picture; only set does.
        assertEquals(0, editor.map.baseImage.size)

        // Set bakes the moved line as the first picture.
        editor.tap(editor.pad(R.id.cursorSetButton))
        assertEquals(1, editor.map.baseImage.size)
    }
}
