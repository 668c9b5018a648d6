package com.obrelin.base.config

/**
 * The server's texts per language, kept in memory (LanguageUtils fills them).
 */
object ServerLanguageConfig {
    var languageBean: LanguageBean? = LanguageBean()

    class LanguageBean {
        var zh: MutableMap<String, String>? = null
        var zh_tw: MutableMap<String, String>? = null
        var jp: MutableMap<String, String>? = null
        var en: MutableMap<String, String>? = null
    }
}
