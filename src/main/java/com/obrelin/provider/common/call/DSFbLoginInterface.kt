package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : 方法接口，
 * </pre>
 */
interface DSFbLoginInterface {

    /**
     * Implementations decide what isRoot changes; this interface only fixes the signature.
     */
    fun fbLogin(isRoot: Boolean)

}
