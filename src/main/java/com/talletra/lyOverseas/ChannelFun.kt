package com.talletra.lyOverseas

/**
 * The operations channelOperation takes; LyChannelImpl answers each.
 */
enum class ChannelFun {
    LY_SHOW_USER_CENTER,
    LY_BIND_EMAIL,
    LY_SHOW_WATER_MARK,
    LY_IS_LOGIN_HISTORY_EMPTY,
    LY_GAME_BIND
}
