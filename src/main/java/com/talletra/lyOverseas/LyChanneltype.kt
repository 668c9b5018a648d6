/*
 * Declares the single channel entry Ly: its name goes into login results, and its path names
 * LyChannelImpl.
 */
package com.talletra.lyOverseas

import com.talletra.sdk.common.extension.EnumInterface

enum class LyChanneltype : EnumInterface {
    Ly {
        override fun channelName(): String {
            return "longyuan"
        }

        override fun getPath(): String {
            return "com.talletra.lyOverseas.LyChannelImpl"
        }
    },
}
