/*
 * Holds one process-wide, mutable copy of the app's settings, each field starting from the
 * matching Config default. MainActivity reads mainUrl and the icon URLs once in onCreate, and the
 * links, labels and contact values only when a bottom-bar item is tapped.
 */
package com.obmelix.gadungaming

/**
 * Menyimpan semua variabel config agar bisa diakses dari mana saja.
 */
object AppState {
    var mainUrl        : String = Config.DEFAULT_MAIN_URL
    var link1          : String = Config.DEFAULT_LINK_1
    var link2          : String = Config.DEFAULT_LINK_2
    var link3          : String = Config.DEFAULT_LINK_3
    var label1         : String = Config.DEFAULT_LABEL_1
    var label2         : String = Config.DEFAULT_LABEL_2
    var label3         : String = Config.DEFAULT_LABEL_3
    var liveChatUrl    : String = Config.DEFAULT_LIVE_CHAT_URL
    var whatsappNumber : String = Config.DEFAULT_WHATSAPP_NUMBER
    var telegramUrl    : String = Config.DEFAULT_TELEGRAM_URL
    /**
     * An empty value here makes loadSvgIcon return at once, so the ImageView keeps whatever the
     * layout gave it.
     */
    var iconLink        : String = Config.DEFAULT_ICON_LINK
    var iconLiveChat    : String = Config.DEFAULT_ICON_LIVECHAT
    var iconWhatsapp    : String = Config.DEFAULT_ICON_WHATSAPP
    var iconTelegram    : String = Config.DEFAULT_ICON_TELEGRAM
    var splashBg        : String = Config.DEFAULT_SPLASH_BG
    var splashGif       : String = Config.DEFAULT_SPLASH_GIF
    var latestVersion   : Int    = Config.DEFAULT_LATEST_VERSION
    var apkUrl          : String = Config.DEFAULT_APK_URL
}
