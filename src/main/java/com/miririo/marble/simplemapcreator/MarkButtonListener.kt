package com.miririo.marble.simplemapcreator

import android.view.View
import android.widget.Button

// マーク描画ボタンのタップ処理
class MarkButtonListener(private val activity : MainActivity) : View.OnClickListener {
    /**
     * A tap while buttonStatus is 2 (this menu is open) only closes the popup, so the button
     * toggles the menu.
     */
    override fun onClick(v: View?) {
        //PopUpWindowを開放
        if(buttonStatus == 2){
            activity.popupwindowClose()
            return
        }
        val popupView = activity.popupwindowShow(R.layout.mark_menu, 2)

        // マークボタン(writeStatusSub 1から7)
        listOf(R.id.squareButton, R.id.circleButton, R.id.ringButton, R.id.doubleRingButton,
            R.id.signalButton, R.id.stationButton, R.id.orientationButton)
            .forEachIndexed { index, id ->
                popupView.findViewById<Button>(id).setOnClickListener {
                    writeStatusSub = index + 1
                    // 登録サイズ
                    activity.findViewById<MapSubView>(R.id.mapSubView).objectSize = 50.0f
                    // マーク描画
                    activity.buttonAction()
                }
            }
    }
}
