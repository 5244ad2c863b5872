/*
 * Opens the road popup. Its five buttons set the shared writeStatus line type by list position (0
 * to 4) and close the popup. Its switch flips the shared continueLine flag and saves it in the
 * given SharedPreferences under CONTINUE_LINE.
 */
package com.miririo.marble.simplemapcreator

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.Switch

// 道描画ボタンのタップ処理
class RoadButtonListener(private val activity : MainActivity, private val pref : SharedPreferences) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A tap while this menu is open (buttonStatus 1) only closes it.
        val popupView = activity.popupwindowShow(R.layout.road_menu, 1) ?: return

        // 線種ボタン(writeStatus 0から4)
        listOf(R.id.road1Button, R.id.road2Button, R.id.road3Button, R.id.tunnelButton, R.id.hyperButton)
            .forEachIndexed { type, id ->
                popupView.findViewById<Button>(id).setOnClickListener {
                    // tunnelButton, fourth in the list, gives writeStatus 3.
                    writeStatus = type
                    activity.popupwindowClose()
                }
            }

        // 連続ライン切り替え
        val continueLineSwitch = popupView.findViewById<Switch>(R.id.continueLineSwitch)
        // The popup view is built anew on each opening, so the switch is set from the current flag
        // before it shows.
        continueLineSwitch.isChecked = continueLine
        continueLineSwitch.setOnClickListener {
            continueLine = !continueLine
            // apply() writes in the background; the in-memory flag has already changed before the
            // write.
            pref.edit().putBoolean("CONTINUE_LINE", continueLine).apply()
        }
    }
}
