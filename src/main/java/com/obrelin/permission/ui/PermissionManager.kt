/*
 * Holds a single shared manager that stores the caller's activity and callback, then opens
 * PermissionDialog with the param as its arguments. The dialog later fetches permissionCallBack
 * through getInstance when a button or link is clicked. The companion show sets the callback and
 * activity first, because the instance show needs the activity.
 */
package com.obrelin.permission.ui

import android.app.Activity
import android.os.Bundle
import com.obrelin.permission.core.Define
import com.obrelin.permission.core.PermissionCallBack
import com.obrelin.permission.model.PermissionParam

/**
 * 开发者的使用方式只需要 PermissionManager.show(activity, permissionParam, callback)
 */
class PermissionManager private constructor(): Define {

    private var activity: Activity? = null
    internal var permissionCallBack: PermissionCallBack? = null

    companion object {
        /**
         * The lazy holder creates the manager on first getInstance and reuses it afterwards.
         */
        private val instanceHolder = lazy { PermissionManager() }
        fun getInstance() = instanceHolder.value

        fun show(activity: Activity, permissionParam: PermissionParam, permissionCallBack: PermissionCallBack) {
            PermissionManager.getInstance().permissionCallBack = permissionCallBack
            PermissionManager.getInstance().activity = activity
            PermissionManager.getInstance().show(permissionParam)
        }
    }

    override fun show(permissionParam: PermissionParam) {
        // If no activity has been set, showing is skipped.
        val activity = activity ?: return
        val ft = activity.fragmentManager
        val dialog = PermissionDialog()
        val bundle = Bundle()
        bundle.putSerializable(PermissionDialog.TAG, permissionParam)
        dialog.arguments = bundle
        // The dialog is added under an empty fragment tag.
        dialog.show(ft, "")
    }

}
