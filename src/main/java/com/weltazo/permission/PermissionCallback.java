package com.weltazo.permission;

/**
 * What PermissionManager tells the requester; a subclass overrides what it needs.
 */
public class PermissionCallback {
    /** Every asked permission was granted. */
    public void onGranted() {
    }

    /** The answer, granted or not. */
    public void onResult(String[] permissions, int[] grantResults) {
    }
}
