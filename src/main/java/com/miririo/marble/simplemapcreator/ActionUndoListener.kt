/*
 * Closes the open popup through the listener's activity, then has the map view step back one
 * picture.
 */
package com.miririo.marble.simplemapcreator

import android.view.View

// Undoボタンのタップ処理
class ActionUndoListener(private val listener: EditMenuClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.activity.popupwindowClose()
        val image = listener.activity.findViewById<MapSubView>(R.id.mapSubView)
        image.imageUndoAction()
    }
}
