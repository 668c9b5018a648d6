package com.obrelin.login.business.bean

/**
 * The tokens a login gives: access_token for the account API, app_session for the game.
 */
class UserAuth {
    var access_token: String = ""
    var app_session: String = ""
}
