package com.obmelix.gadungaming

/**
 * URL config dan nilai default aplikasi.
 */
object Config {

    // ── URL file config.json di hosting ──────────────────
    const val CONFIG_URL = "https://config-host.example/app/config.json"

    // ── Default values ─
    const val DEFAULT_MAIN_URL        = ""
    /**
     * An empty default means the target is skipped: loadUrl and openExternal return without doing
     * anything.
     */
    const val DEFAULT_LINK_1          = ""
    const val DEFAULT_LINK_2          = ""
    const val DEFAULT_LINK_3          = ""
    const val DEFAULT_LABEL_1         = "Link 1"
    const val DEFAULT_LABEL_2         = "Link 2"
    const val DEFAULT_LABEL_3         = "Link 3"
    const val DEFAULT_LIVE_CHAT_URL   = ""
    /**
     * Only digits belong here, because the number is appended directly to a wa.me link.
     */
    const val DEFAULT_WHATSAPP_NUMBER = "6281200000000"
    const val DEFAULT_TELEGRAM_URL    = "https://t.me/sample_channel/1"

    // ── Default icon URL (kosong = tampil tanpa icon) ─────
    const val DEFAULT_ICON_LINK     = ""
    const val DEFAULT_ICON_LIVECHAT = ""
    const val DEFAULT_ICON_WHATSAPP = ""
    const val DEFAULT_ICON_TELEGRAM = ""

    // ── Default splash assets URL ──
    const val DEFAULT_SPLASH_BG  = ""
    const val DEFAULT_SPLASH_GIF = ""

    // ── Update: versi terbaru APK dan URL download ────────
    const val DEFAULT_LATEST_VERSION = 1
    const val DEFAULT_APK_URL = "https://config-host.example/app/download.php"
}
