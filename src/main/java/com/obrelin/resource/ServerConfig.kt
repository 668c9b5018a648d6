/*
 * Holds the SDK version string, the QA and release base URLs, and two theme style resources.
 */
package com.obrelin.resource

object ServerConfig {
    var sdkVersion: String = "6.3.1.0"
    var qaURL: String = "https://account-qa.example/"
    var releaseURL: String = "https://account.example/"

    /**
     * 暗黑主题
     */
    val themeDark = R.style.DS_Theme_Black

    /**
     * 白板主题
     */
    val themeWhite = R.style.DS_Theme_White
}
