package com.obrelin.xsolla

import com.obrelin.payframework.business.EnumInterface

enum class XsollaChannelType : EnumInterface  {
    XSOLLA_STORE;

    /**
     * The path is the fully qualified class name of XsollaChannelCore, not a URL.
     */
    override fun getPath(): String {
        val path = XsollaChannelCore::class.java.name
        return path
    }
}
