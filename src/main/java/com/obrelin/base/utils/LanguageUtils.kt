/*
 * Maps the current LanguageType to language codes, locales and per-language translation files, and
 * keeps server translations in step with local copies. Each language's strings are a JSON map in
 * "<name>.txt" under the activity's files directory, mirrored into the matching field of
 * ServerLanguageConfig.languageBean. updateLanguage merges the map from loadLanguage with the
 * server's map, then saveLanguage writes the result to disk and then to memory.
 */
package com.obrelin.base.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ServerLanguageConfig
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Locale
import kotlin.io.readText

object LanguageUtils {
    fun isZH(): Boolean {
        return BaseConstance.currentLanguage == LanguageType.CHINESE
    }

    fun isEn(): Boolean {
        return BaseConstance.currentLanguage == LanguageType.ENGLISH
    }

    fun getLang(): String {

        // The else branch covers ENGLISH; note the Japanese code here is "jp", not the locale code
        // "ja".
        return when (BaseConstance.currentLanguage) {
            LanguageType.CHINESE -> "zh"
            LanguageType.TRADITIONAL_CHINESE -> "zh_tw"
            LanguageType.JAPANESE -> "jp"
            else -> "en"
        }
    }

    /**
     * A missing file is created empty, so a first load reads empty text, which Gson parses to
     * null; updateLanguage treats that null as having no local copy.
     */
    fun loadLanguage(type: LanguageType?): Map<*, *>? {
        val fileName = getTypeFileName(type)
        val realFile =
            File(BaseConstance.activity?.filesDir?.path + "/" + fileName + ".txt").apply {
                if (this.exists().not()) this.createNewFile()
            }
        val text = realFile.readText()
        return Gson().fromJson(text, Map::class.java)
    }

    private fun getLocaleByLanguage(language: LanguageType): Locale {
        // This when covers every LanguageType constant with no else, so the else in
        // getTypeFileName is reached only by a null type, which maps to the simplified Chinese
        // file.
        return when (language) {
            LanguageType.CHINESE -> Locale.SIMPLIFIED_CHINESE
            LanguageType.JAPANESE -> Locale.JAPAN
            LanguageType.TRADITIONAL_CHINESE -> Locale.TRADITIONAL_CHINESE
            LanguageType.ENGLISH -> Locale.ENGLISH
        }
    }

    private fun getTypeFileName(type: LanguageType?): String {
        return when (type) {
            LanguageType.CHINESE -> "language_zh"
            LanguageType.TRADITIONAL_CHINESE -> "language_tw"
            LanguageType.JAPANESE -> "language_jp"
            LanguageType.ENGLISH -> "language_en"
            else -> "language_zh"
        }
    }

    fun saveLanguage(
        type: LanguageType?,
        language: Map<*, *>?
    ) {
        // The file is written first, so if writing throws, the in-memory copy keeps its old value.
        saveLanguageToFile(type, language)
        saveLanguageToLocal(type, language)
    }

    fun saveLanguageToLocal(
        type: LanguageType?,
        language: Map<*, *>?
    ) {
        // Nothing is stored when languageBean is null; a null type lands in the zh slot, matching
        // the file name getTypeFileName picks for null.
        when (type) {
            LanguageType.CHINESE -> {
                ServerLanguageConfig.languageBean?.zh = language as MutableMap<String, String>?
            }

            LanguageType.TRADITIONAL_CHINESE -> {
                ServerLanguageConfig.languageBean?.zh_tw = language as MutableMap<String, String>?
            }

            LanguageType.JAPANESE -> {
                ServerLanguageConfig.languageBean?.jp = language as MutableMap<String, String>?
            }

            LanguageType.ENGLISH -> {
                ServerLanguageConfig.languageBean?.en = language as MutableMap<String, String>?
            }

            else -> {
                ServerLanguageConfig.languageBean?.zh = language as MutableMap<String, String>?
            }
        }
    }

    fun saveLanguageToFile(
        type: LanguageType?,
        language: Map<*, *>?
    ) {
        val name = getTypeFileName(type)
        val record = File(
            BaseConstance.activity?.filesDir?.path + "/" + name + ".txt"
        )
        val bw = BufferedWriter(FileWriter(record))
        val json = GsonBuilder().disableHtmlEscaping().create().toJson(language)
        bw.write(json)
        bw.close()
    }

    fun updateLanguage(
        type: LanguageType?,
        fileLanguage: Map<*, *>?,
        serverLanguage: Map<String, String>?
    ) {
        // With no server data the local map is only loaded into memory without rewriting the file;
        // with no local map the server map is saved as is.
        if (serverLanguage == null) {
            saveLanguageToLocal(type, fileLanguage)
            return
        }
        if (fileLanguage == null) {
            saveLanguage(type, serverLanguage)
            return
        }
        val serverKeys = ArrayList<String>()
        val serverValues = ArrayList<String>()
        for ((key, value) in serverLanguage) {
            serverKeys.add(key)
            serverValues.add(value)
        }

        @Suppress("UNCHECKED_CAST") val map: MutableMap<Any?, Any?> =
            fileLanguage as MutableMap<Any?, Any?>

        // Only keys already present in the local file are overwritten with server values
        if (serverKeys.size != 0) {
            // Example: file {a:"1", b:"2"} and server {b:"3", c:"4"} yield {a:"1", b:"3"}, which
            // is then saved.
            for (i in serverKeys.indices) {
                for ((key, _) in map) {
                    if (map.containsKey(serverKeys[i])) {
                        map[serverKeys[i]] = serverValues[i]
                        break
                    }
                }
            }
        }
        saveLanguage(
            type, map as Map<String, String>?
        )
    }

    fun setSDKLanguage(context: Context?, newLanguage: LanguageType) {
        // A null context is ignored; otherwise the given context's Resources configuration is
        // changed in place.
        if (context != null) {
            val resources: Resources = context.resources
            val configuration: Configuration = resources.configuration
            configuration.setLocale(getLocaleByLanguage(newLanguage))
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    fun getSystemLanguage(): LanguageType {
        val language = Locale.getDefault().language

        return when {
            language == "zh" -> {
                // zh with an empty or CN country is simplified Chinese; any other country, such as
                // TW or HK, is traditional; languages other than zh and ja fall to ENGLISH.
                if (Locale.getDefault().country == "" || Locale.getDefault().country == "CN") {
                    LanguageType.CHINESE
                } else {
                    LanguageType.TRADITIONAL_CHINESE
                }
            }

            language == "ja" -> {
                LanguageType.JAPANESE
            }

            else -> {
                LanguageType.ENGLISH
            }
        }
    }

}
