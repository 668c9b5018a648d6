package com.obrelin.permission.core

import com.obrelin.permission.model.PermissionParam

/**
 * Shows the permission prompt for the given parameters.
 */
interface Define {
    fun show(permissionParam: PermissionParam)
}
