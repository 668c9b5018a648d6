package com.obrelin.payframework.business

/**
 * A pay channel type; getPath names the class of its channel core, which PayComponentManager
 * creates by reflection.
 */
interface EnumInterface {
    fun getPath(): String
}
