/*
 * Lists one store channel whose path resolves to XsollaChannelCore's class name.
 */
package com.obrelin.xsolla

import com.obrelin.payframework.business.EnumInterface

enum class XsollaChannelType : EnumInterface  {
    XSOLLA_STORE;

    override fun getPath(): String {
        return XsollaChannelCore::class.java.name
    }
}
