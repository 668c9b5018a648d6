package com.obrelin.base.common

import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ServerLanguageConfig

/**
 * The server's text for key in the current language, or null when it has none.
 */
fun getLanguageConfigInfo(key: String): String? {
    val bean = ServerLanguageConfig.languageBean ?: return null
    val texts = when (BaseConstance.currentLanguage) {
        LanguageType.CHINESE -> bean.zh
        LanguageType.TRADITIONAL_CHINESE -> bean.zh_tw
        LanguageType.JAPANESE -> bean.jp
        LanguageType.ENGLISH -> bean.en
    }
    return texts?.get(key)
}

@JvmName("languageConfigInfoOf")
fun String.getLanguageConfigInfo(): String? = getLanguageConfigInfo(this)
