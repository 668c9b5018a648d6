/*
 * Exposes a single lazily built DecoratorApi wrapping an SdkManager, which passes all
 * ManagerInterface calls to its given delegate.
 */
package com.obrelin.login.business

import com.obrelin.login.business.macro.ManagerInterface
import kotlin.LazyThreadSafetyMode

open class SdkManager(managerInterface: ManagerInterface) :
    ManagerInterface by managerInterface {
    companion object {
        /**
         * Created on first access under a lock, so concurrent callers share one object.
         */
        @JvmStatic
        @get:JvmName("instanceValue")
        val instance: DecoratorApi by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) { DecoratorApi(SdkManager(manager)) }
        @JvmStatic
        fun getInstance(): DecoratorApi = instance
        private var manager: SdkManagerApi by SdkManagerApiByLazy()
    }
}
