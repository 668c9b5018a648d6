package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : 方法接口，
 * </pre>
 */
interface DSXLoginInterface {

    /**
     * Implementations decide what isRoot changes; this interface only fixes the signature.
     */
    fun xLogin(isRoot: Boolean)
}
