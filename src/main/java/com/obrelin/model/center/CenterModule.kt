package com.obrelin.model.center

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.model.center.network.handleResponse

/**
 * The signed-in user's details for the center.
 */
object CenterModule {
    /**
     * Fetches the user's details again (bind flags, upgrade flag) into BaseConstance.userInfo; a
     * failure keeps the old ones and shows the server's message.
     */
    suspend fun userInfo(isShowLoading: Boolean) {
        LoginRepository.instance.getUserDetail().handleResponse { BaseConstance.userInfo = it }
    }
}
