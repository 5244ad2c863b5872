/*
 * Checks the ring mark. Picked from the mark popup, it sets writeStatusSub 3 and is drawn as a
 * stroked circle of radius 50 at the map's centre, with one cursor pad. The pad's set button bakes
 * it into the first picture, resets the mode, and leaves no pending drawing or pad.
 */
package com.miririo.marble.simplemapcreator

import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkButtonListenerTest {

    @Test
    fun aChosenMarkIsDrawnAtTheCentreWithThePadAndSetBakesIt() {
        val editor = Editor()
        editor.tap(R.id.markButton)
        editor.tap(editor.popup(R.id.ringButton))
        assertEquals(3, writeStatusSub)
        val ring = editor.frame().getDrawnCircle(0)
        assertEquals(listOf(editor.map.width / 2f, editor.map.height / 2f, 50f), listOf(ring.centerX, ring.centerY, ring.radius))
        assertEquals(Paint.Style.STROKE, ring.paint.style)
        assertEquals(1, editor.shownPads().size)

        editor.tap(editor.pad(R.id.cursorSetButton))
        assertEquals(1, editor.map.baseImage.size)
        assertEquals(0, writeStatusSub)
        assertEquals(0, editor.frame().linePaintHistoryCount)
        assertEquals(listOf<Int>(), editor.shownPads())
    }
}
