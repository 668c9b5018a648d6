/*
 * Names two themes, dark and white, as enum constants.
 */
package com.obrelin.base.config

enum class ThemeType {
    Dark, White
}
