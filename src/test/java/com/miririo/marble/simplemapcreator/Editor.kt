package com.miririo.marble.simplemapcreator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the editor from the launcher intent, as Android does, and plays a person's taps and
 * drags on it. frame() draws the window once, as the screen would after each change.
 */
class Editor {
    val controller: ActivityController<MainActivity>
    val activity: MainActivity
    val map: MapSubView

    init {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val start = Class.forName(launch!!.component!!.className) as Class<MainActivity>
        controller = Robolectric.buildActivity(start, launch).setup().visible()
        activity = controller.get()
        map = activity.findViewById(R.id.mapSubView)
    }

    fun frame(): ShadowCanvas {
        shadowOf(Looper.getMainLooper()).idle()
        val window = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888))
        window.draw(canvas)
        return shadowOf(canvas)
    }

    fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        frame()
    }

    fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(MotionEvent.ACTION_MOVE, toX, toY)
        touch(MotionEvent.ACTION_UP, toX, toY)
    }

    fun tap(id: Int) = tap(activity.findViewById(id))

    fun tap(view: View) {
        view.performClick()
        frame()
    }

    /** A view of the open popup. */
    fun popup(id: Int): View = activity.popupWindow!!.contentView.findViewById(id)

    /** The cursor layouts that show. */
    fun shownPads() = listOf(R.id.cursorLayout1, R.id.cursorLayout2, R.id.cursorLayout3, R.id.cursorLayout4)
        .filter { activity.findViewById<View>(it).visibility == View.VISIBLE }

    /** A button of the cursor pad that shows. */
    fun pad(id: Int): View = activity.findViewById<View>(shownPads().single()).findViewById(id)

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
}
