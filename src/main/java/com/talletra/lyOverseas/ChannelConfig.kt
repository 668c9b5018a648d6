package com.talletra.lyOverseas

/**
 * The languages LY_LANGUAGE_TYPE takes, as language tags.
 */
enum class ChannelConfig(private val tag: String) {
    LY_ENGLISH("en"),
    LY_CHINESE("zh-CN"),
    LY_JAPANESE("ja"),
    LY_TRADITIONAL_CHINESE("zh-TW");

    fun language(): String = tag
}
