package com.miririo.marble.simplemapcreator

import com.google.android.gms.ads.AdListener

// バナー広告のイベント処理
class AdListenerImpl : AdListener()
