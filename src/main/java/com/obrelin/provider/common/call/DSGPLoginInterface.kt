package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : GP方法接口，
 * </pre>
 */
interface DSGPLoginInterface {
    /**
     * isFirst defaults to null, so callers may omit it when not needed.
     */
    fun gpLogin(isRoot: Boolean, isFirst: Boolean? = null)

}
