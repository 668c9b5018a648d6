package com.obrelin.base.bean

/**
 * The server's texts (/dict/client): per language, key to text.
 */
class LanguageConfigNew {
    var version: Int = 0
    var zh: Map<String, String>? = null
    var zh_tw: Map<String, String>? = null
    var jp: Map<String, String>? = null
    var en: Map<String, String>? = null
}
