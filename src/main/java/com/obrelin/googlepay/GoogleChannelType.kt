package com.obrelin.googlepay

import com.obrelin.payframework.business.EnumInterface

enum class GoogleChannelType : EnumInterface {
    GOOGLE;

    /**
     * The path is the fully qualified class name of GoogleChannelCore.
     */
    override fun getPath(): String = GoogleChannelCore::class.java.name
}
