/*
 * Navigates to login with isRoot set to false. invoke forwards to openRoot, so the object can be
 * passed where a () -> Unit callback is expected.
 */
package com.obrelin.login.business.ui

import androidx.core.os.bundleOf

/**
 * Opens the login screen as a non-root page.
 */
internal object OpenRootLogin : () -> Unit {
    override fun invoke() {
        openRoot()
    }

    fun openRoot() {
        val configBundle = bundleOf(
            "isRoot" to false
        )
        configBundle.apply {
            LoginNavigator.navigate(this)
        }
    }

}
