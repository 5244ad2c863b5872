/*
 * Dialog button listener whose click handler does nothing, so the button triggers no action.
 */
package com.miririo.marble.simplemapcreator

import android.content.DialogInterface

// ファイル保存ダイアログのボタンタップ処理(何もしない)
internal object SaveFileDialogListener1: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {
        //none
    }
}
