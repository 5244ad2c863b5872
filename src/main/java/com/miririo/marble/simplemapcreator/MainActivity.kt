/*
 * Hosts the map editor screen and passes every button, key and cursor event on to the MapSubView,
 * which does the drawing. The mode values it reads and writes (buttonStatus, writeStatusSub,
 * cursorDisplay, autoRepeatStatus and others) are not fields of this activity, which is why the
 * nested TimerCallback can read autoRepeatStatus. Showing a popup or the text entry first calls
 * popupwindowClose, which resets buttonStatus, the object angle and the four cursor layouts. A
 * long press on the cursor pad starts a Timer whose TimerCallback repeats a move or resize until
 * autoRepeatStatus is back at 0. Saving writes the map as a PNG, registers it with MediaStore and
 * then offers it through a share chooser.
 */
package com.miririo.marble.simplemapcreator

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ShareCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Receives the cursor pad callbacks through CursorFragmentListener: a short press acts once, and a
 * long press sets an autoRepeatStatus code and starts a repeat timer.
 */
class MainActivity : AppCompatActivity(), CursorFragment.CursorFragmentListener {

    companion object {
        /**
         * Request code that onActivityResult checks before it treats the returned data as a picked
         * image.
         */
        const val RESULT_PICK_IMAGEFILE = 1000
    }

    /**
     * The popup currently shown, or null when there is none; popupwindowClose dismisses it and
     * sets it back to null, and popupwindowShow replaces it.
     */
    var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Holds the main thread for one second before the app theme and layout are applied; an
        // interrupt only ends the wait early.
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
        }

        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_main)

        // AdModバナー設定
        MobileAds.initialize(
            this,
            "ca-app-pub-0000000000000000~0000000000"
        )
        val adRequest = AdRequest.Builder()
            .build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
        findViewById<AdView>(R.id.adView).adListener = AdListenerImpl()

        // プリファレンス取得
        val pref = getSharedPreferences(
            "SimpleMapDataStore",
            Context.MODE_PRIVATE
        )

        // 編集エリア生成
        findViewById<MapSubView>(R.id.mapSubView)
            .mapMainInit(findViewById<MapMainView>(R.id.mapMainView))
        // オブジェクト描画ステータス初期化
        buttonStatus = 0
        // オートリピートステータス初期化
        autoRepeatStatus = 0
        // 連続ラインチェック
        continueLine = pref.getBoolean("CONTINUE_LINE", false)
        // 書き込みモード設定
        writeStatus = 0
        // サブ書き込みモード設定
        writeStatusSub = 0
        // 書き込みの色設定
        colorType = Color.BLACK
        // カーソル表示ステータス
        cursorDisplay = 0
        // カーソル無効化
        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility = SurfaceView.INVISIBLE

        // タイトル読み込み時ボタンイベント
        findViewById<Button>(R.id.titleButton).setOnClickListener(object : View.OnClickListener {
            // Runs only once in practice, because the button hides itself and nothing here shows
            // it again.
            override fun onClick(v: View) {
                // ボタンを非表示にする
                findViewById<Button>(R.id.titleButton).visibility = SurfaceView.INVISIBLE

                // フェードアウトアニメーションの作成と実行
                val animation = AlphaAnimation(1.0f, 0.0f)
                animation.duration = 1000
                // fillAfter keeps the final alpha of 0 once the 1000 ms fade ends; without it the
                // title image would jump back to full opacity.
                animation.fillAfter = true
                findViewById<ImageView>(R.id.titleImageView).startAnimation(animation)
            }
        })

        // 道描画ボタンイベント
        findViewById<Button>(R.id.roadButton).setOnClickListener(
            RoadButtonListener(
                this,
                pref
            )
        )

        // マーク描画ボタンイベント
        findViewById<Button>(R.id.markButton).setOnClickListener(MarkButtonListener(this))

        // テキストボタンイベント
        findViewById<Button>(R.id.textButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // buttonStatus 3 marks text entry as open, so a second tap on the text button
                // closes it instead of reopening it.
                if (buttonStatus == 3) {
                    // テキスト入力中なら閉じて処理終了
                    popupwindowClose()
                } else {
                    // ポップアップウィンドウを閉じる
                    popupwindowClose()

                    // テキストクリア
                    findViewById<EditText>(R.id.editText).text.clear()

                    // EditTextとCancelボタンを表示
                    findViewById<RelativeLayout>(R.id.textLayout).visibility = SurfaceView.VISIBLE

                    // EditTextにフォーカスを設定
                    findViewById<EditText>(R.id.editText).isFocusable = true
                    findViewById<EditText>(R.id.editText).isFocusableInTouchMode = true
                    // The EditText is made focusable first, because requestFocus does nothing on a
                    // view that cannot take focus.
                    findViewById<EditText>(R.id.editText).requestFocus()

                    // 表示ステータス設定
                    buttonStatus = 3
                    // buttonStatus is set only now because popupwindowClose above has just reset
                    // it to 0. Sub-mode 0 hides all four cursor adjust buttons on the next cursor
                    // move.
                    writeStatusSub = 0
                }
            }
        })

        // 色選択ボタンイベント
        findViewById<Button>(R.id.colorButton).setOnClickListener(ColorButtonListener(this))

        // 編集ボタンイベント
        findViewById<Button>(R.id.editButton).setOnClickListener(EditMenuClickListener(this))

        // 編集エリアのタッチイベント
        findViewById<MapSubView>(R.id.mapSubView).onClickView = {
            when (buttonStatus) {
                0 -> {                              // 何もしない
                }
                // Only the text layout and keyboard are hidden here; buttonStatus stays 3, so the
                // next text-button tap takes the close branch.
                3 -> {                              // キーボード非表示
                    // EditText非表示
                    findViewById<RelativeLayout>(R.id.textLayout).visibility = SurfaceView.INVISIBLE
                    // キーボードを非表示
                    val view = currentFocus
                    if (view != null) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
                else -> {
                    // ポップアップが起動中なら閉じる
                    if (popupWindow != null) {
                        popupwindowClose()
                    }
                }
            }
        }

        // カーソル移動イベント
        findViewById<MapSubView>(R.id.mapSubView)
            .cursorMove = {                                        // カーソルの位置によってボタンレイアウトの表示を切り替える
            val bufWidth = findViewById<MapSubView>(R.id.mapSubView).width / 2.0f
            val bufHeight = findViewById<MapSubView>(R.id.mapSubView).height / 2.0f
            var startX = findViewById<MapSubView>(R.id.mapSubView).startX       // 矩形描画の開始位置X
            var startY = findViewById<MapSubView>(R.id.mapSubView).startY       // 矩形描画の開始位置Y
            // サブ書き込みモードによってカーソル調節ボタンの表示を制御
            when (writeStatusSub) {
                // Sub-modes 1 to 5 show only the shrink and grow buttons, and 0 and 9 hide all
                // four. Any other value, such as 8 set on text entry or 11 set by cancel and
                // onPause, shows resize and both rotate buttons.
                1, 2, 3, 4, 5 -> {
                    cursorLittleButtonVisibility(SurfaceView.VISIBLE)
                    cursorBicButtonVisibility(SurfaceView.VISIBLE)
                    cursorTurn1ButtonVisibility(SurfaceView.INVISIBLE)
                    cursorTurn2ButtonVisibility(SurfaceView.INVISIBLE)
                }
                0, 9 -> {
                    cursorLittleButtonVisibility(SurfaceView.INVISIBLE)
                    cursorBicButtonVisibility(SurfaceView.INVISIBLE)
                    cursorTurn1ButtonVisibility(SurfaceView.INVISIBLE)
                    cursorTurn2ButtonVisibility(SurfaceView.INVISIBLE)
                }
                else -> {
                    cursorLittleButtonVisibility(SurfaceView.VISIBLE)
                    cursorBicButtonVisibility(SurfaceView.VISIBLE)
                    cursorTurn1ButtonVisibility(SurfaceView.VISIBLE)
                    cursorTurn2ButtonVisibility(SurfaceView.VISIBLE)
                }
            }

            if (writeStatusSub == 9) {
                // カーソルの矩形の中心にオブジェクトの位置を調整する
                startX = (findViewById<MapSubView>(R.id.mapSubView).startX + findViewById<MapSubView>(
                    R.id.mapSubView
                ).endX) / 2
                // In sub-mode 9 the layout choice uses the centre of the rectangle rather than its
                // start corner. For example, start (200, 300) and end (600, 700) give the point
                // (400, 500).
                startY = (findViewById<MapSubView>(R.id.mapSubView).startY + findViewById<MapSubView>(
                    R.id.mapSubView
                ).endY) / 2
            }

            // カーソルの矩形の位置によってボタンレイアウトの表示位置を切り替える
            if (bufWidth > startX) {
                // Each quadrant of the cursor point shows the layout that sits away from it. For a
                // 1080 x 1920 view the halves are 540 and 960, so the point (300, 1500) is lower
                // left and gets cursorLayout2.
                if (bufHeight > startY) {
                    // カーソルの位置が左上の場合
                    if (cursorDisplay != 4) {
                        // Layouts are switched only when the quadrant differs from cursorDisplay.
                        // Setting cursorDisplay to 0 elsewhere therefore makes the next move show
                        // a layout again.
                        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility =
                            SurfaceView.VISIBLE
                        cursorDisplay = 4
                        // Switching layouts hides the button that may still be held down, so any
                        // long-press repeat is stopped here; its timer cancels on its next tick.
                        autoRepeatStatus = 0
                    }
                } else {
                    // カーソルの位置が左下の場合
                    if (cursorDisplay != 2) {
                        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility =
                            SurfaceView.VISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility =
                            SurfaceView.INVISIBLE
                        cursorDisplay = 2
                        autoRepeatStatus = 0
                    }
                }
            } else {
                if (bufHeight > startY) {
                    // カーソルの位置が右上の場合
                    if (cursorDisplay != 3) {
                        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility =
                            SurfaceView.VISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility =
                            SurfaceView.INVISIBLE
                        cursorDisplay = 3
                        autoRepeatStatus = 0
                    }
                } else {
                    // カーソルの位置が右下の場合
                    if (cursorDisplay != 1) {
                        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility =
                            SurfaceView.VISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility =
                            SurfaceView.INVISIBLE
                        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility =
                            SurfaceView.INVISIBLE
                        cursorDisplay = 1
                        autoRepeatStatus = 0
                    }
                }
            }
        }

        // ポップアップクローズイベント
        findViewById<MapSubView>(R.id.mapSubView).popupwindowClose = {
            popupwindowClose()
        }

        // EditTextエンターイベント
        findViewById<EditText>(R.id.editText).setOnKeyListener(object : View.OnKeyListener {
            // Returning false for every other key and action leaves normal typing to the EditText.
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_UP) {
                    // Only the release of Enter commits the text, so one press adds one object and
                    // not one per key event.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // 文字列登録
                        writeStatusSub = 8
                        // The sub-mode, string and size are all set before addMarkAction is
                        // called, so the mark is added with these values already in place.
                        findViewById<MapSubView>(R.id.mapSubView).textString =
                            findViewById<EditText>(R.id.editText).text.toString()
                        // 登録サイズ
                        findViewById<MapSubView>(R.id.mapSubView).objectSize = 50.0f
                        // マーク描画
                        findViewById<MapSubView>(R.id.mapSubView).addMarkAction()
                        // キーボードを非表示
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                        // EditText非表示
                        findViewById<RelativeLayout>(R.id.textLayout).visibility =
                            SurfaceView.INVISIBLE
                        return true
                    }
                }
                return false
            }
        })
    }

    /**
     * Leaving the screen sets the same sub-mode and cursor state as the cancel button, so the next
     * cursor move after resuming shows a layout again.
     */
    override fun onPause() {
        super.onPause()
        writeStatusSub = 11
        cursorDisplay = 0
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 画像インポート復帰処理
        if (RESULT_PICK_IMAGEFILE == requestCode) {
            // 選択された画像を背景にセット
            if (data != null) {
                val uri = data.data
                // The whole image is decoded at its full size, and the file descriptor is closed
                // once decoding ends. A file that does not decode leaves the map as it is.
                val bmp = convertImgsUri2Bmp(this, uri!!) ?: return
                findViewById<MapSubView>(R.id.mapSubView).imageLoadAction(bmp)
            }
        }
    }

    // カーソル縮小ボタンを表示/非表示にするメソッド
    fun cursorLittleButtonVisibility(visibility: Int) {
        // All four layouts contain a button with this same id, so the lookup is done inside each
        // layout; a lookup on the activity would only reach one of the copies.
        findViewById<RelativeLayout>(R.id.cursorLayout1).findViewById<ImageButton>(R.id.cursorLittleButton).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout2).findViewById<ImageButton>(R.id.cursorLittleButton).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout3).findViewById<ImageButton>(R.id.cursorLittleButton).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout4).findViewById<ImageButton>(R.id.cursorLittleButton).visibility = visibility
    }

    // カーソル拡大ボタンを表示/非表示にするメソッド
    fun cursorBicButtonVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.cursorLayout1).findViewById<ImageButton>(R.id.cursorBicButton).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout2).findViewById<ImageButton>(R.id.cursorBicButton).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout3).findViewById<ImageButton>(R.id.cursorBicButton).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout4).findViewById<ImageButton>(R.id.cursorBicButton).visibility = visibility
    }

    // カーソル左回転ボタンを表示/非表示にするメソッド
    fun cursorTurn1ButtonVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.cursorLayout1).findViewById<ImageButton>(R.id.cursorTurn1Button).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout2).findViewById<ImageButton>(R.id.cursorTurn1Button).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout3).findViewById<ImageButton>(R.id.cursorTurn1Button).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout4).findViewById<ImageButton>(R.id.cursorTurn1Button).visibility = visibility
    }

    // カーソル右回転ボタンを表示/非表示にするメソッド
    fun cursorTurn2ButtonVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.cursorLayout1).findViewById<ImageButton>(R.id.cursorTurn2Button).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout2).findViewById<ImageButton>(R.id.cursorTurn2Button).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout3).findViewById<ImageButton>(R.id.cursorTurn2Button).visibility = visibility
        findViewById<RelativeLayout>(R.id.cursorLayout4).findViewById<ImageButton>(R.id.cursorTurn2Button).visibility = visibility
    }

    // ポップアップウィンドウを閉じるメソッド
    fun popupwindowClose() {
        // In text mode there is no PopupWindow to dismiss; closing means hiding the keyboard and
        // the text layout instead.
        if (buttonStatus == 3) {
            if (currentFocus != null) {
                // キーボードを非表示
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            // EditText非表示
            findViewById<RelativeLayout>(R.id.textLayout).visibility = SurfaceView.INVISIBLE
        } else {
            // ポップアップウィンドウを閉じる
            if (popupWindow != null) {
                // ポップアップウィンドウを閉じる
                popupWindow!!.dismiss()
                // popupWindow is cleared after dismiss so that later null checks, such as the one
                // in the map tap handler, know that no popup is open.
                popupWindow = null
            }
        }
        // オブジェクト描画を終了
        buttonStatus = 0
        // オブジェクトの角度を0にする
        findViewById<MapSubView>(R.id.mapSubView).objectRotate = 0.0f
        // カーソルレイアウトを非表示
        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility = SurfaceView.INVISIBLE
        // A cursorDisplay of 0 matches no quadrant, so the next cursorMove shows the right layout
        // again.
        cursorDisplay = 0
    }

    // メニューのポップアップウィンドウを開閉するメソッド(編集メニューと同じ表示)
    // A tap while buttonStatus is this menu's status (the menu is open) only closes it and
    // returns null, so the button toggles the menu.
    fun popupwindowShow(layoutId: Int, status: Int): View? {
        // Example: if the menu shown with status 5 is open, buttonStatus is 5, so a tap on its
        // button only closes it. A tap on a menu with any other status closes the old one and
        // opens the new one.
        if (buttonStatus == status) {
            popupwindowClose()
            return null
        }
        // 他のポップアップウィンドウを閉じる
        popupwindowClose()
        // The view is inflated without a parent, so its size comes from the WRAP_CONTENT sizes
        // given to the PopupWindow.
        val popupView = layoutInflater.inflate(layoutId, null)
        popupWindow = PopupWindow(
            popupView,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        popupWindow!!.elevation = 10.0f

        // 表示・非表示のスライドアニメーション
        val slideIn = Slide()
        // The popup slides in from the top edge and leaves towards the right edge.
        slideIn.slideEdge = Gravity.TOP
        popupWindow!!.enterTransition = slideIn
        val slideOut = Slide()
        slideOut.slideEdge = Gravity.RIGHT
        popupWindow!!.exitTransition = slideOut

        // ポップアップ表示
        val rootLayout = findViewById<ConstraintLayout>(R.id.root_layout)
        // beginDelayedTransition animates the change on the root layout caused by showing the
        // popup.
        TransitionManager.beginDelayedTransition(rootLayout)
        popupWindow!!.showAtLocation(rootLayout, Gravity.CENTER, 0, 0)
        // buttonStatus is set last because popupwindowClose above reset it to 0. The caller gets
        // the inflated view back so it can wire up the popup's buttons.
        buttonStatus = status
        return popupView
    }

    // ボタンアクション種別管理メソッド
    fun buttonAction() {
        // ポップアップウィンドウを表示中の場合、処理終了して閉じる
        popupwindowClose()
        // マークの登録処理
        findViewById<MapSubView>(R.id.mapSubView).addMarkAction()
    }

    // カーソル上ボタン処理
    override fun cursorUpButtonAction() {
        // カーソル移動処理(上)
        if (autoRepeatStatus != 0) {
            // A tap while a repeat is running only stops the repeat, and the timer cancels on its
            // next tick, instead of also moving one step.
            autoRepeatStatus = 0
        } else {
            // Direction codes used by objectMoveAction here are 0 up, 1 down, 2 left and 3 right,
            // with a step of 2 per tap.
            findViewById<MapSubView>(R.id.mapSubView).objectMoveAction(0, 2f)
        }
    }

    // カーソル上ボタン処理(長押し)
    override fun cursorUpLongButtonAction() {
        // Code 3 makes each timer tick move up by 8, so holding the button for one second gives
        // about 5 ticks and 40 in total.
        autoRepeatStatus = 3
        cursorTimerSet()
    }

    // カーソル左ボタン
    override fun cursorLeftButtonAction() {
        // カーソル移動処理(左)
        if (autoRepeatStatus != 0) {
            autoRepeatStatus = 0
        } else {
            findViewById<MapSubView>(R.id.mapSubView).objectMoveAction(2, 2f)
        }
    }

    // カーソル左ボタン処理(長押し)
    override fun cursorLeftLongButtonAction() {
        // Code 6 makes the timer move left, the same direction that a tap on this button moves.
        autoRepeatStatus = 6
        cursorTimerSet()
    }

    // カーソル右ボタン
    override fun cursorRightButtonAction() {
        // カーソル移動処理(右)
        if (autoRepeatStatus != 0) {
            autoRepeatStatus = 0
        } else {
            findViewById<MapSubView>(R.id.mapSubView).objectMoveAction(3, 2f)
        }
    }

    // カーソル右ボタン処理(長押し)
    override fun cursorRightLongButtonAction() {
        // Code 5 makes the timer move right, matching direction 3 of the tap.
        autoRepeatStatus = 5
        cursorTimerSet()
    }

    // カーソル下ボタン
    override fun cursorDownButtonAction() {
        // カーソル移動処理(下)
        if (autoRepeatStatus != 0) {
            autoRepeatStatus = 0
        } else {
            findViewById<MapSubView>(R.id.mapSubView).objectMoveAction(1, 2f)
        }
    }

    // カーソル下ボタン処理(長押し)
    override fun cursorDownLongButtonAction() {
        // Code 4 makes the timer move down, matching direction 1 of the tap.
        autoRepeatStatus = 4
        cursorTimerSet()
    }

    // カーソル縮小ボタン
    override fun cursorLittleButtonAction() {
        // カーソルサイズ変更アクション(縮小)
        if (autoRepeatStatus != 0) {
            autoRepeatStatus = 0
        } else {
            // A tap shrinks the object by 1 and a tap on the grow button adds 3, so the two steps
            // are not equal.
            findViewById<MapSubView>(R.id.mapSubView).objectSizeChange(-1.0f)
        }
    }

    // カーソル縮小ボタン処理(長押し)
    override fun cursorLittleLongButtonAction() {
        // Code 2 makes the timer shrink the object by 7 on each tick.
        autoRepeatStatus = 2
        cursorTimerSet()
    }

    // カーソル拡大ボタン
    override fun cursorBicButtonAction() {
        // カーソルサイズ変更アクション(拡大)
        if (autoRepeatStatus != 0) {
            autoRepeatStatus = 0
        } else {
            findViewById<MapSubView>(R.id.mapSubView).objectSizeChange(3.0f)
        }
    }

    // カーソル拡大ボタン処理(長押し)
    override fun cursorBicLongButtonAction() {
        // Code 1 makes the timer grow the object by 9 on each tick.
        autoRepeatStatus = 1
        cursorTimerSet()
    }

    // カーソル左回転ボタン
    override fun cursorTurn1ButtonAction() {
        // カーソル回転アクション
        findViewById<MapSubView>(R.id.mapSubView).objectRotateChange(22.5f)
    }

    // カーソル右回転ボタン
    override fun cursorTurn2ButtonAction() {
        // カーソル回転アクション
        findViewById<MapSubView>(R.id.mapSubView).objectRotateChange(-22.5f)
    }

    // カーソル設定ボタン
    override fun cursorSetButtonAction() {
        // カーソルレイアウトを非表示
        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility = SurfaceView.INVISIBLE
        // Confirming the object hides the cursor pad, merges the object into the background image
        // and then clears its points.
        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility = SurfaceView.INVISIBLE
        // 背景に設定
        findViewById<MapSubView>(R.id.mapSubView).setMapImageBackground()
        // オブジェクト描画を終了(座標も初期化し、背景にした線を次の描画で引き直さない)
        findViewById<MapSubView>(R.id.mapSubView).pointInit()
        // Sub-mode 0 hides all the adjust buttons, and a cursorDisplay of 0 lets the next cursor
        // move choose a layout again.
        writeStatusSub = 0
        cursorDisplay = 0
        findViewById<MapSubView>(R.id.mapSubView).objectRotate = 0.0f
    }

    // カーソルキャンセルボタン
    override fun cursorCancelButtonAction() {
        // カーソルレイアウトを非表示
        findViewById<RelativeLayout>(R.id.cursorLayout1).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout2).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout3).visibility = SurfaceView.INVISIBLE
        findViewById<RelativeLayout>(R.id.cursorLayout4).visibility = SurfaceView.INVISIBLE
        // オブジェクト描画を終了
        writeStatusSub = 11
        cursorDisplay = 0
        findViewById<MapSubView>(R.id.mapSubView).objectRotate = 0.0f
        // invalidate requests a redraw, so the view is redrawn with the new sub-mode and the reset
        // angle.
        findViewById<MapSubView>(R.id.mapSubView).invalidate()
    }

    // カーソルタイマー呼び出し
    fun cursorTimerSet() {
        // タイマーセット
        val timer = Timer()
        // Each long press starts a new Timer, with the first tick at once and then one every 200
        // ms. Only its task keeps a reference to it, and it stops with its thread when a tick
        // finds autoRepeatStatus at 0.
        timer.schedule(
            TimerCallback(findViewById<MapSubView>(R.id.mapSubView), timer),
            0,
            200
        )
    }

    // パーミッションリクエストの結果を受け取るコールバック
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 画像保存処理(許可された場合のみ)
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // requestCode is not checked, and an empty result array gives null from firstOrNull,
            // so in that case nothing is saved.
            saveImageFileAction()
        }
    }

    // 画像保存処理
    fun saveImageFileAction() {
        // 画像保存ファイル生成
        val f = createFile()
        // 画像保存
        if (!saveFile(f)) {
            // saveFile has already shown the failure dialog, so here it only skips sharing.
            return
        }
        // 画像をシェア
        val intentBuilder: ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(this)
        intentBuilder.setText(getString(R.string.simpleMapMessage))
        intentBuilder.setSubject("")
        intentBuilder.setType("image/png")
        // The content URI is built with the authority packageName + ".provider", which must match
        // a FileProvider declared for the app whose paths cover the DCIM file. Otherwise
        // getUriForFile throws.
        intentBuilder.addStream(
            FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".provider", f
            )
        )
        // The chooser lets the user pick the app that receives the PNG together with the message
        // text.
        intentBuilder.startChooser()
    }

    // 画像保存ファイル作成メソッド
    private fun createFile(): File {
        val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // The pattern gives 14 digits from year to second on a 24-hour clock. Two saves within the
        // same second get the same name, and the second one overwrites the first file.
        val date = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        return File(baseDir, "smc_$date.png")
    }

    // ファイル保存メソッド
    private fun saveFile(f: File): Boolean {
        val mapBitmap = findViewById<MapSubView>(R.id.mapSubView).getMapSubImage()
        // A null bitmap from the map view ends the save with the failure dialog, and no file is
        // written.
        if (mapBitmap == null) {
            AlertDialog.Builder(this)
                .setMessage(R.string.saveImageNG)
                .setPositiveButton(R.string.commonOk, SaveFileDialogListener2)
                .show()
            return false
        }
        val fos = FileOutputStream(f)
        // PNG is lossless, so the quality value of 100 does not change the output.
        mapBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()

        // アンドロイドのデータベースへ登録
        // (登録しないとギャラリーなどにすぐに反映されない)
        val contentValues = ContentValues()
        contentValues.put("mime_type", "image/png")
        contentValues.put("_data", f.absolutePath)
        // The row points MediaStore at the file path through the _data column, so galleries can
        // list the image at once.
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        AlertDialog.Builder(this)
            .setMessage(R.string.saveImageOK)
            .setPositiveButton(R.string.commonOk, SaveFileDialogListener1)
            .show()
        return true
    }

    // 画像の取得メソッド
    fun convertImgsUri2Bmp(activity: Context, uri: Uri): Bitmap? {
        // A null descriptor from openFileDescriptor fails on the !! below with an exception, not a
        // null result.
        val parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "r")
        val fileDescriptor: FileDescriptor = parcelFileDescriptor!!.fileDescriptor
        // decodeFileDescriptor returns null when the data is not an image it can decode, and that
        // null is passed back to the caller.
        val image: Bitmap? = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor.close()
        return image
    }

    // タイマータスククラス
    class TimerCallback(var mapSubView: MapSubView, val timer: Timer) : TimerTask() {
        /**
         * Runs on the Timer's own thread, so each view change is launched on the main dispatcher
         * rather than called directly.
         */
        override fun run() {
            // Each tick reads the shared autoRepeatStatus again, so a long press can be stopped
            // from outside by setting it to 0. The timer then cancels itself on its next tick, up
            // to 200 ms later. Codes 1 and 2 resize by +9 and -7. Codes 3 to 6 move 8 px in
            // directions 0, 1, 3 and 2.
            when (autoRepeatStatus) {
                // Cancelling from inside run is allowed: the current tick finishes, and no further
                // ticks are scheduled.
                0 -> timer.cancel()
                1 -> GlobalScope.launch(Dispatchers.Main) {
                    mapSubView.objectSizeChange(9.0f)
                }
                2 -> GlobalScope.launch(Dispatchers.Main) {
                    mapSubView.objectSizeChange(-7.0f)
                }
                3 -> GlobalScope.launch(Dispatchers.Main) {
                    mapSubView.objectMoveAction(0, 8f)
                }
                4 -> GlobalScope.launch(Dispatchers.Main) {
                    mapSubView.objectMoveAction(1, 8f)
                }
                5 -> GlobalScope.launch(Dispatchers.Main) {
                    mapSubView.objectMoveAction(3, 8f)
                }
                6 -> GlobalScope.launch(Dispatchers.Main) {
                    mapSubView.objectMoveAction(2, 8f)
                }
            }
        }
    }
}
