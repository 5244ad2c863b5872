/*
 * Runs the edit menu. Each tap opens the edit_menu popup, enables or greys out undo and redo from
 * the MapSubView history counters, and attaches the action listeners. Every action closes the
 * popup first. It then calls MapSubView for redo and clear, or the activity for save, and clear
 * and load ask for confirmation first. Save depends on the external storage write permission, and
 * load hands off to the system document picker.
 */
package com.miririo.marble.simplemapcreator

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button

// 編集ボタンのタップ処理
class EditMenuClickListener(val activity : MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When popupwindowShow returns null, the handler stops before touching any button.
        val popupView = activity.popupwindowShow(R.layout.edit_menu, 5) ?: return

        // 制御ボタンの有効化
        if((activity.findViewById<MapSubView>(R.id.mapSubView).baseImage.size-activity.findViewById<MapSubView>(R.id.mapSubView).undoCount)-2 >= 0) {
            // Undo is enabled when baseImage.size minus undoCount is at least 2. For example, size
            // 3 with undoCount 1 gives 3-1-2 = 0, so it is enabled, while size 2 with undoCount 1
            // gives -1, so it is disabled.
            val undoButton = popupView.findViewById<Button>(R.id.undoButton)
            undoButton.isEnabled = true
            undoButton.background = activity.getDrawable(R.drawable.button_boder_white)
        }
        else {
            val undoButton = popupView.findViewById<Button>(R.id.undoButton)
            undoButton.isEnabled = false
            undoButton.background = activity.getDrawable(R.drawable.button_boder_gray)
        }

        // Redo is possible only while undoCount is nonzero, meaning at least one step has been
        // undone.
        if(activity.findViewById<MapSubView>(R.id.mapSubView).undoCount != 0) {
            val redoButton = popupView.findViewById<Button>(R.id.redoButton)
            redoButton.isEnabled = true
            redoButton.background = activity.getDrawable(R.drawable.button_boder_white)
        }
        else {
            val redoButton = popupView.findViewById<Button>(R.id.redoButton)
            redoButton.isEnabled = false
            redoButton.background = activity.getDrawable(R.drawable.button_boder_gray)
        }

        // Undoボタン
        val undoButton = popupView.findViewById<Button>(R.id.undoButton)
        undoButton.setOnClickListener(ActionUndoListener(this))

        // Redoボタン
        val redoButton = popupView.findViewById<Button>(R.id.redoButton)
        redoButton.setOnClickListener {
            // The popup is dismissed before the redo runs on MapSubView.
            activity.popupwindowClose()
            val image = activity.findViewById<MapSubView>(R.id.mapSubView)
            image.imageRedoAction()
        }

        // Deleteボタン
        val delButton = popupView.findViewById<Button>(R.id.deleteButton)
        delButton.setOnClickListener {
            activity.popupwindowClose()

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.actionClearMassege)

            // The image is cleared only from the positive button, and the cancel button does
            // nothing.
            builder.setPositiveButton(R.string.actionClearOk) {_: DialogInterface?, _: Int ->
                val image = activity.findViewById<MapSubView>(R.id.mapSubView)
                image.imageDeleteAction()
            }
            builder.setNegativeButton(R.string.commonCancel) {_: DialogInterface?, _: Int -> }
            builder.show()
        }

        // Saveボタン
        val saveButton = popupView.findViewById<Button>(R.id.saveButton)
        saveButton.setOnClickListener {
            activity.popupwindowClose()

            // If permission is denied, this tap only requests it with request code 1 and does not
            // save.
            if(ContextCompat.checkSelfPermission(activity.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
            else{
                activity.saveImageFileAction()
            }
        }

        // Loadボタン
        val loadButton = popupView.findViewById<Button>(R.id.loadButton)
        loadButton.setOnClickListener {
            activity.popupwindowClose()

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.actionLoadMassege)

            builder.setPositiveButton(R.string.actionLoadOk) {_: DialogInterface?, _: Int ->

                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                // Opens the document picker limited to openable image files. The chosen document
                // returns to the activity's onActivityResult under request code 1000.
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                activity.startActivityForResult(intent, 1000)
            }
            builder.setNegativeButton(R.string.commonCancel) {_: DialogInterface?, _: Int -> }

            builder.show()
        }
    }
}
