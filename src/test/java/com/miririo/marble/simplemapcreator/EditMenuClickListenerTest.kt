/*
 * Drives the edit menu of the running activity through Editor: undo and redo, delete with its
 * confirming dialog, the five-picture history, saving, and loading a picked picture. Most cases
 * first draw and set a line, so the map has pictures to act on. Before each case, Robolectric's
 * external storage is pointed at target/storage, its DCIM folder is emptied, and the media store
 * authority is registered with no provider. This lets the save cases count files and read back the
 * recorded insert.
 */
package com.miririo.marble.simplemapcreator

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class EditMenuClickListenerTest {
    /**
     * Rebuilt before each case; the save cases count the files in it.
     */
    private lateinit var dcim: File

    @Before
    fun dcimFolder() {
        // As on a device, the public DCIM folder lies in the external storage, which stays in one
        // place (FileProvider keeps its roots for the process), and exists.
        val storage = File("target/storage").absoluteFile.toPath()
        // The storage root and the public directories are the same folder, so DCIM ends up at
        // target/storage/DCIM.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Emptying the folder first means that a count of 0 shows that nothing was saved in this
        // case.
        dcim.deleteRecursively()
        dcim.mkdirs()
        // Robolectric's media store refuses "_data", which a device allows an app that targets
        // SDK 28 (legacy storage): here the registration is only recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null)
    }

    /**
     * A drag leaves a pending line with one cursor pad showing, and the pad's set button bakes it.
     * The map then holds a blank picture and a drawn one.
     */
    private fun drawAndSet(editor: Editor) {
        editor.drag(50f, 50f, 150f, 50f)
        editor.tap(editor.pad(R.id.cursorSetButton))
    }

    /**
     * For undo and then redo, gives whether the popup button is enabled and its background fill.
     * The fill is 0xFFFFFFFF when the button is usable and 0xFFC8C8C8 when it is not.
     */
    private fun looks(editor: Editor) = listOf(R.id.undoButton, R.id.redoButton).map {
        val button = editor.popup(it)
        listOf(button.isEnabled, (button.background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun undoAndRedoStepBetweenMapPicturesAndShowWhetherTheyCanBeUsed() {
        val editor = Editor()
        drawAndSet(editor)
        // With the newest of the two pictures shown, only undo is usable.
        val (blank, drawn) = editor.map.baseImage
        editor.tap(R.id.editButton)
        assertEquals(listOf(listOf(true, 0xFFFFFFFF.toInt()), listOf(false, 0xFFC8C8C8.toInt())), looks(editor))

        // Undo closes the popup and shows the stored blank bitmap itself, which assertSame checks
        // by identity.
        editor.tap(editor.popup(R.id.undoButton))
        assertNull(editor.activity.popupWindow)
        assertSame(blank, editor.map.mapImage)
        editor.tap(R.id.editButton)
        // After one undo the looks swap: undo is disabled and redo is usable.
        assertEquals(listOf(listOf(false, 0xFFC8C8C8.toInt()), listOf(true, 0xFFFFFFFF.toInt())), looks(editor))

        editor.tap(editor.popup(R.id.redoButton))
        assertSame(drawn, editor.map.mapImage)
    }

    @Test
    fun deleteClearsTheMapOnlyAfterItsDialogsOk() {
        val editor = Editor()
        drawAndSet(editor)
        // Opens the edit popup, taps delete and answers the confirm dialog with the given button.
        fun delete(answer: Int) {
            editor.tap(R.id.editButton)
            editor.tap(editor.popup(R.id.deleteButton))
            editor.tap(editor.dialog().getButton(answer))
        }
        // A negative answer keeps both pictures. Only a positive one empties the history and
        // clears the shown picture.
        delete(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, editor.map.baseImage.size)
        delete(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, editor.map.baseImage.size)
        assertNull(editor.map.mapImage)
    }

    @Test
    fun theHistoryKeepsTheLastFiveMapPictures() {
        val editor = Editor()
        // Seven drags, each 20 pixels lower, yet the history holds only five pictures.
        repeat(7) { editor.drag(50f, 50f + it * 20, 150f, 50f + it * 20) }
        assertEquals(5, editor.map.baseImage.size)
        // Four undos from the newest of five pictures reach index 0, and from there undo is
        // disabled.
        repeat(4) { editor.map.imageUndoAction() }
        assertSame(editor.map.baseImage[0], editor.map.mapImage)
        editor.tap(R.id.editButton)
        assertEquals(false, editor.popup(R.id.undoButton).isEnabled)
    }

    @Test
    fun saveAsksForThePermissionThenWritesThePictureRegistersItAndShares() {
        val editor = Editor()
        drawAndSet(editor)
        editor.tap(R.id.editButton)
        editor.tap(editor.popup(R.id.saveButton))
        // Saving first asks for WRITE_EXTERNAL_STORAGE, and nothing is written before the answer
        // arrives.
        val request = shadowOf(editor.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertEquals(0, dcim.list()!!.size)
        // A result of -1, PERMISSION_DENIED, writes nothing.
        editor.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(0, dcim.list()!!.size)

        // The permission is granted on the application as well before 0, PERMISSION_GRANTED, is
        // reported.
        shadowOf(editor.activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // frame() idles the main looper, so any work posted by the save runs before the folder is
        // listed.
        editor.frame()
        val saved = dcim.listFiles()!!.single()
        // The name is smc_, exactly fourteen digits, then .png.
        assertTrue(saved.name.matches(Regex("smc_\\d{14}\\.png")))
        // Reading the file back from disk checks that the written PNG has the map view's size.
        val picture = ImageIO.read(saved)
        assertEquals(listOf(editor.map.width, editor.map.height), listOf(picture.width, picture.height))
        // The picture is registered in the media store by its absolute path in the _data column.
        val registered = shadowOf(editor.activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, registered.uri)
        assertEquals(saved.absolutePath, registered.contentValues.getAsString("_data"))
        assertEquals(editor.activity.getString(R.string.saveImageOK),
            editor.dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())

        // After the dialog, a chooser wraps a share intent that carries the simpleMapMessage text
        // and a FileProvider content URI for the saved file.
        val chooser = shadowOf(editor.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(editor.activity.getString(R.string.simpleMapMessage), share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(FileProvider.getUriForFile(editor.activity, "com.miririo.marble.simplemapcreator.provider", saved),
            share.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun saveWithNothingDrawnSaysSoAndWritesNothing() {
        val editor = Editor()
        shadowOf(editor.activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.tap(R.id.editButton)
        editor.tap(editor.popup(R.id.saveButton))
        assertEquals(editor.activity.getString(R.string.saveImageNG),
            editor.dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(0, dcim.list()!!.size)
        assertNull(shadowOf(editor.activity).nextStartedActivity)
    }

    @Test
    fun loadMakesThePickedPictureTheMap() {
        val picked = File(dcim, "picked.png")
        // The 40 by 30 size marks this picture apart from the map view's own size once it is
        // loaded.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = Editor()
        drawAndSet(editor)
        editor.tap(R.id.editButton)
        editor.tap(editor.popup(R.id.loadButton))
        // Load first asks for confirmation, and OK starts an ACTION_OPEN_DOCUMENT pick for any
        // image type.
        editor.tap(editor.dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        val pick = shadowOf(editor.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)

        val uri = FileProvider.getUriForFile(editor.activity, "com.miririo.marble.simplemapcreator.provider", picked)
        // The pick's result is delivered with a FileProvider URI for the prepared file.
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Loading replaces the whole history, including both drawn pictures, with the one loaded
        // picture.
        val map = editor.map.baseImage.single()
        assertSame(map, editor.map.mapImage)
        assertEquals(listOf(40, 30), listOf(map.width, map.height))
        // A redo with no undo behind it keeps the loaded picture.
        editor.map.imageRedoAction()
        assertSame(map, editor.map.mapImage)
    }
}
