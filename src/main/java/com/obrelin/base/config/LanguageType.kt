/*
 * The four languages the server's texts are stored and chosen under.
 */
package com.obrelin.base.config

enum class LanguageType {
    CHINESE, TRADITIONAL_CHINESE, JAPANESE, ENGLISH
}
