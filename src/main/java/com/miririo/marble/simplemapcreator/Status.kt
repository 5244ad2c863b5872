/*
 * Holds the app's shared settings as top-level constants and mutable vars, so any class in the
 * package can read or change the current mode, colour, cursor display, auto-repeat and drawing
 * state without passing them around. Each var starts at one of its constants and lives for the
 * whole process. Nothing here checks that a var holds one of its listed values.
 */
package com.miririo.marble.simplemapcreator

import android.graphics.Color

//共通のステータスをここに一括管理
const val BACKGROUND_IDLE = 0
const val BACKGROUND_CAPTURE = 1
const val BACKGROUND_SET = 2
/**
 * Declaring this var before its constants works because const vals are compile-time values inlined
 * where they are used.
 */
var continueLine = CONTINUE_LINE_OFF
const val CONTINUE_LINE_OFF = false
const val CONTINUE_LINE_ON = true

var buttonStatus = BUTTONSTATUS_IDLE

const val BUTTONSTATUS_IDLE = 0
const val BUTTONSTATUS_ROAD = 1
const val BUTTONSTATUS_MARK = 2
const val BUTTONSTATUS_TEXT = 3
const val BUTTONSTATUS_COLOR = 4
const val BUTTONSTATUS_EDIT = 5
const val BUTTONSTATUS_SAVE = 6
const val BUTTONSTATUS_POST = 7

/**
 * Holds an ARGB colour Int taken straight from android.graphics.Color, so it can be given to a
 * Paint as it is; it starts as black.
 */
var colorType = COLOR_TYPE_BLACK
const val COLOR_TYPE_BLACK = Color.BLACK
const val COLOR_TYPE_GRAY = Color.GRAY
const val COLOR_TYPE_WHITE = Color.WHITE
const val COLOR_TYPE_RED = Color.RED
const val COLOR_TYPE_BLUE = Color.BLUE
const val COLOR_TYPE_YELLOW = Color.YELLOW

const val CURSOL_DISPLAY_NON = 0
const val CURSOL_DISPLAY_1 = 1
const val CURSOL_DISPLAY_2 = 2
const val CURSOL_DISPLAY_3 = 3
const val CURSOL_DISPLAY_4 = 4
const val CURSOL_MOVE_OFFSET0 = 0f
const val CURSOL_MOVE_OFFSET1 = 2f
const val CURSOL_MOVE_OFFSET2 = 8f
var cursorDisplay = CURSOL_DISPLAY_NON

const val CURSOL_BUTTON_UP = 0
const val CURSOL_BUTTON_DOWN = 1
const val CURSOL_BUTTON_LEFT = 2
const val CURSOL_BUTTON_RIGHT = 3
const val CURSOL_BUTTON_LITTLE = 4
const val CURSOL_BUTTON_BIC = 5

//自動連続処理のステータス
var autoRepeatStatus = AUTOREPEAT_IDLE
const val AUTOREPEAT_IDLE = 0
const val AUTOREPEAT_BIC = 1
const val AUTOREPEAT_LITTLE = 2
const val AUTOREPEAT_UP = 3
const val AUTOREPEAT_DOWN = 4
const val AUTOREPEAT_RIGHT = 5
const val AUTOREPEAT_LEFT = 6

var writeStatus = WRITESTATUS_ROAD1
const val WRITESTATUS_ROAD1 = 0
const val WRITESTATUS_ROAD2 = 1
const val WRITESTATUS_ROAD3 = 2
const val WRITESTATUS_LINE1 = 3
const val WRITESTATUS_LINE2 = 4

var writeStatusSub = WRITESTATUS_SUB_IDLE
const val WRITESTATUS_SUB_IDLE = 0
const val WRITESTATUS_SUB_SQUAUE = 1
const val WRITESTATUS_SUB_CIRCLE1 = 2
const val WRITESTATUS_SUB_CIRCLE2 = 3
const val WRITESTATUS_SUB_CIRCLE3 = 4
const val WRITESTATUS_SUB_SIGNAL = 5
const val WRITESTATUS_SUB_STATION = 6
const val WRITESTATUS_SUB_ORIENTATION = 7
const val WRITESTATUS_SUB_TEXT = 8
const val WRITESTATUS_SUB_LINE = 9
const val WRITESTATUS_SUB_LINE_SUB = 10
const val WRITESTATUS_SUB_CANCEL = 11

const val CHANGEPOINT_SIDE = 0
const val CHANGEPOINT_TILT1 = 1
const val CHANGEPOINT_TILT2 = 2
const val CHANGEPOINT_TILT3 = 3
const val CHANGEPOINT_LENGTH = 4
/**
 * The numbers do not follow the name order: TILT3 is 3 but TILT4 is 5, because LENGTH takes 4
 * between them.
 */
const val CHANGEPOINT_TILT4 = 5
const val CHANGEPOINT_TILT5 = 6
const val CHANGEPOINT_TILT6 = 7

const val PINCH_OFFSET1 = 2.0f
const val PINCH_OFFSET2 = 8.0f
const val PINCH_LITTLE_OFFSET1 = -1.0f
const val PINCH_LITTLE_OFFSET2 = -7.0f
const val PINCH_BIC_OFFSET1 = 3.0f
const val PINCH_BIC_OFFSET2 = 9.0f

/**
 * A 22.5 degree step divides a full turn into 16 steps; the two values differ only in sign.
 */
const val ROTATION_OFFSET1 = 22.5f
const val ROTATION_OFFSET2 = -22.5f

const val MARK_MINIMUMSIZE = 10
const val MARK_MAXSIZE = 300

const val TEXTLABEL_MINIMUMSIZE = 10
const val TEXTLABEL_MAXSIZE = 300

const val UNDO_COUNT_MAX = 5
