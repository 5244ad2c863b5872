/*
 * Opens the mark popup and binds its seven buttons, by list position, to writeStatusSub 1 to 7. A
 * tap resets the map view's object size to 50 and then calls the activity's buttonAction, which
 * draws the chosen mark with the cursor pad.
 */
package com.miririo.marble.simplemapcreator

import android.view.View
import android.widget.Button

// マーク描画ボタンのタップ処理
class MarkButtonListener(private val activity : MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A tap while this menu is open (buttonStatus 2) only closes it.
        val popupView = activity.popupwindowShow(R.layout.mark_menu, 2) ?: return

        // マークボタン(writeStatusSub 1から7)
        listOf(R.id.squareButton, R.id.circleButton, R.id.ringButton, R.id.doubleRingButton,
            R.id.signalButton, R.id.stationButton, R.id.orientationButton)
            .forEachIndexed { index, id ->
                popupView.findViewById<Button>(id).setOnClickListener {
                    // The list order fixes the mark numbers: squareButton at index 0 gives 1, and
                    // ringButton at index 2 gives 3.
                    writeStatusSub = index + 1
                    // 登録サイズ
                    activity.findViewById<MapSubView>(R.id.mapSubView).objectSize = 50.0f
                    // マーク描画
                    activity.buttonAction()
                }
            }
    }
}
