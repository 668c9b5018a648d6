package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : line方法接口，
 * </pre>
 */
interface DSLineLoginInterface {

    /**
     * Implementations decide what isRoot changes; this interface only fixes the signature.
     */
    fun lineLogin(isRoot: Boolean)

}
