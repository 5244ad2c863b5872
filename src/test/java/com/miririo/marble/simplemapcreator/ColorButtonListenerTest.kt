/*
 * Checks that picking red in the color popup closes the popup and that the next dragged line is
 * painted Color.RED.
 */
package com.miririo.marble.simplemapcreator

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorButtonListenerTest {

    @Test
    fun aChosenColourIsTheColourOfTheNextLine() {
        val editor = Editor()
        editor.tap(R.id.colorButton)
        editor.tap(editor.popup(R.id.redButton))
        assertEquals(null, editor.activity.popupWindow)
        // A level drag of 100 pixels leaves one pending line, which is the first one drawn in the
        // frame.
        editor.drag(50f, 50f, 150f, 50f)
        assertEquals(Color.RED, editor.frame().getDrawnLine(0).paint.color)
    }
}
