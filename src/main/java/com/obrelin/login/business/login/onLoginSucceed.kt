/*
 * Stores the login's app session and access token in shared BaseConstance fields. It then passes 7
 * and a user type to the ly_ds_login calls below.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.common.ly_ds_login4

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
    ly_ds_login4.ly_ds_login3(7)
    // There are only two outcomes: true yields TYPE_USER_NORMAL and false yields TYPE_GAME_GUEST.
    if (normalUser) {
        //登录用户
        ly_ds_login3.ly_ds_login2(UserType.TYPE_USER_NORMAL)
    } else {
        //游客
        ly_ds_login3.ly_ds_login2(UserType.TYPE_GAME_GUEST)
    }
}
