package com.talletra.sdk.common.build

import android.util.Log
import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.EnumInterface

/**
 * Creates a channel's middleware from the class its path names, once, and registers it in
 * ObjectManager. A channel whose class is missing gets none.
 */
class BuilderEntity {
    companion object {
        val instance: BuilderEntity by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BuilderEntity() }
    }

    fun add(type: EnumInterface) {
        if (ObjectManager.instance.find(type) != null) return
        try {
            val entity = Class.forName(type.getPath()).getDeclaredConstructor().newInstance()
            ObjectManager.instance.add(type, entity as AbstractCoreBusinessMiddleware)
        } catch (e: ReflectiveOperationException) {
            Log.e("CHANNEL_TAG", "no middleware for ${type.channelName()}: ${type.getPath()}", e)
        }
    }
}
