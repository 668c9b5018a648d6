/*
 * Holds each channel's middleware keyed by its EnumInterface: BuilderEntity adds them, and others
 * look one up by type or walk them all.
 */
package com.talletra.sdk.common.build

import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.EnumInterface

/**
 * The middleware of each channel that BuilderEntity has created, in the order they were added.
 */
class ObjectManager {
    /**
     * A LinkedHashMap keeps insertion order, and a repeated add for a type replaces the value
     * without moving it.
     */
    private val entities = LinkedHashMap<EnumInterface, AbstractCoreBusinessMiddleware>()

    companion object {
        val instance: ObjectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ObjectManager() }
        // Another name for instance, giving the same object.
        val manager: ObjectManager
            get() = instance
    }

    fun find(type: EnumInterface): AbstractCoreBusinessMiddleware? = entities[type]

    /**
     * A copy, so adds made later don't appear in it.
     */
    fun all(): Collection<AbstractCoreBusinessMiddleware> = entities.values.toList()

    /**
     * Unlike all(), this is the live map itself.
     */
    fun middlewares(): Map<EnumInterface, AbstractCoreBusinessMiddleware> = entities

    /**
     * Internal, so only this module can register middleware.
     */
    internal fun add(type: EnumInterface, entity: AbstractCoreBusinessMiddleware) {
        entities[type] = entity
    }
}
