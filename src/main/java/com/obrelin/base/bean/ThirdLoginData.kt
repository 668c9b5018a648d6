package com.obrelin.base.bean

/**
 * One third-party login button; type is the login type (5 google, 6 facebook …).
 */
class ThirdLoginData(val type: Int)
