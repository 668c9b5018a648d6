package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : WX方法接口，
 * </pre>
 */
interface DSWXLoginInterface {

    /**
     * Implementations decide what isRoot changes; this interface only fixes the signature.
     */
    fun wxLogin(isRoot: Boolean)

}
