/*
 * Opens the color popup and binds each of its six buttons to one color constant: a tap stores that
 * constant in the shared colorType and closes the popup, so the choice applies to what is drawn
 * next.
 */
package com.miririo.marble.simplemapcreator

import android.view.View
import android.widget.Button

// 色選択ボタンのタップ処理
class ColorButtonListener(private val activity : MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A tap while this menu is open (buttonStatus 4) only closes it.
        val popupView = activity.popupwindowShow(R.layout.color_menu, 4) ?: return

        // 色ボタン
        mapOf(
            R.id.blackButton to COLOR_TYPE_BLACK,
            R.id.grayButton to COLOR_TYPE_GRAY,
            R.id.whiteButton to COLOR_TYPE_WHITE,
            R.id.redButton to COLOR_TYPE_RED,
            R.id.blueButton to COLOR_TYPE_BLUE,
            R.id.yellowButton to COLOR_TYPE_YELLOW
        ).forEach { (id, color) ->
            popupView.findViewById<Button>(id).setOnClickListener {
                // colorType lives outside this class; the red button gives the next dragged line
                // Color.RED.
                colorType = color
                activity.popupwindowClose()
            }
        }
    }
}
