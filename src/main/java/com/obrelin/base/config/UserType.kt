package com.obrelin.base.config

enum class UserType {
    // 游客, 游戏游客, 正式账号
    TYPE_USER_GUEST, TYPE_GAME_GUEST, TYPE_USER_NORMAL
}
