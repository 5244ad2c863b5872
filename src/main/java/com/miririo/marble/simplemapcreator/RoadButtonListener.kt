package com.miririo.marble.simplemapcreator

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.Switch

// 道描画ボタンのタップ処理
class RoadButtonListener(private val activity : MainActivity, private val pref : SharedPreferences) : View.OnClickListener {
    /**
     * A tap while buttonStatus is 1 (this menu is open) only closes the popup, so the button
     * toggles the menu.
     */
    override fun onClick(v: View?) {
        //PopUpWindowを開放
        if(buttonStatus == 1){
            activity.popupwindowClose()
            return
        }
        val popupView = activity.popupwindowShow(R.layout.road_menu, 1)

        // 線種ボタン(writeStatus 0から4)
        listOf(R.id.road1Button, R.id.road2Button, R.id.road3Button, R.id.tunnelButton, R.id.hyperButton)
            .forEachIndexed { type, id ->
                popupView.findViewById<Button>(id).setOnClickListener {
                    writeStatus = type
                    activity.popupwindowClose()
                }
            }

        // 連続ライン切り替え
        val continueLineSwitch = popupView.findViewById<Switch>(R.id.continueLineSwitch)
        continueLineSwitch.isChecked = continueLine
        continueLineSwitch.setOnClickListener {
            continueLine = !continueLine
            pref.edit().putBoolean("CONTINUE_LINE", continueLine).apply()
        }
    }
}
