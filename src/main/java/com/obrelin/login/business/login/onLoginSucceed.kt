/*
 * Stores the login's app session and access token in shared BaseConstance fields. It then stores
 * login type 7 and fetches the user detail for the user type.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.common.LoginState

/**
 * 登录成功处理
 *
 * @param data LoginSucceedData
 * @param normalUser Boolean
 */
internal suspend fun onLoginSucceed(
    data: LoginSucceedData,
    normalUser: Boolean,
) {
    //初始化user_app_session
    BaseConstance.user_app_session = data.app_session
    BaseConstance.user_app_token = data.access_token
    //缓存上次登录方式
    LoginState.loginType = 7
    // There are only two outcomes: true yields TYPE_USER_NORMAL and false yields TYPE_GAME_GUEST.
    if (normalUser) {
        //登录用户
        LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
    } else {
        //游客
        LoginManager.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
    }
}
