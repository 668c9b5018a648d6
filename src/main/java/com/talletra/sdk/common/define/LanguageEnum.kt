package com.talletra.sdk.common.define

enum class LanguageEnum {
    CHINESE,
    ENGLISH,
    JAPANESE,
    TRADITIONAL_CHINESE,
    /** Follows the system language. */
    SYSTEM
}
