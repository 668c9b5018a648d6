package com.obrelin.base.proxy.life

/**
 * Marks the method ProxyFragment calls for this lifecycle event of the caller with requestCode.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class OnCreate(val requestCode: Int)
