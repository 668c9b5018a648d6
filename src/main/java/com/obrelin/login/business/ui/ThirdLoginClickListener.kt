/*
 * Routes a clicked third-party login item by its type code. Types 1 and 2 open the account login
 * dialog, while 5 to 10 call the matching provider interface with false.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.bean.ThirdLoginData
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.provider.common.ProviderConstant

/**
 * Starts the login flow matching the clicked third-party login entry.
 */
internal class ThirdLoginClickListener : LYBaseHolder.OnItemClickListener<ThirdLoginData> {
    override fun onItemClick(holder: LYBaseHolder, position: Int, itemData: ThirdLoginData?) {
        // A null item or any unlisted type code does nothing. A provider interface that is null is
        // skipped by the safe call.
        when (itemData?.type) {
            1, 2 -> {
                AccountLoginDialog.show()
            }

            5 -> {
                ProviderConstant.googleLoginInterface?.googleLogin(false)
            }

            6 -> {
                ProviderConstant.fbLoginInterface?.fbLogin(false)
            }

            7 -> {
                ProviderConstant.xLoginInterface?.xLogin(false)
            }

            8 -> {
                ProviderConstant.lineLoginInterface?.lineLogin(false)
            }

            9 -> {
                ProviderConstant.gpLoginInterface?.gpLogin(false)
            }

            10 -> {
                ProviderConstant.wxLoginInterface?.wxLogin(false)
            }
        }
    }

}
