package com.talletra.sdk.common.extension

/**
 * A channel: its name, and the class name of the middleware that serves it.
 */
interface EnumInterface {
    fun channelName(): String
    fun getPath(): String
}
