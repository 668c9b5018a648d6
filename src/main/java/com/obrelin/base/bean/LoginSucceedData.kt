package com.obrelin.base.bean

/**
 * The tokens of a login: access_token for the account API, app_session for the game.
 */
class LoginSucceedData {
    var access_token: String = ""
    var app_session: String = ""
}
