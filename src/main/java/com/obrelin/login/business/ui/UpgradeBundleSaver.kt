/*
 * Passes an upgrade bundle on to ly_ds_login28.ly_ds_login2.
 */
package com.obrelin.login.business.ui

import android.os.Bundle

internal fun saveUpgradeBundle(bundle: Bundle) {
    ly_ds_login28.ly_ds_login2(bundle)
}
