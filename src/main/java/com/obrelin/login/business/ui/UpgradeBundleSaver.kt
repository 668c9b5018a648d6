/*
 * Passes an upgrade bundle on to GuestUpgradePwdDialog.show.
 */
package com.obrelin.login.business.ui

import android.os.Bundle

internal fun saveUpgradeBundle(bundle: Bundle) {
    GuestUpgradePwdDialog.show(bundle)
}
