package com.obrelin.permission.ex

/**
 * The permission groups the prompt can list.
 */
enum class PermissionKey {
    PERMISSION_GENERAL,
    PERMISSION_STORAGE
}
