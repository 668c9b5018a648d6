package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : google方法接口，
 * </pre>
 */
interface DSGoogleLoginInterface {

    /**
     * Implementations decide what isRoot changes; this interface only fixes the signature.
     */
    fun googleLogin(isRoot: Boolean)
}
