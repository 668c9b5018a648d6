/*
 * Declares event-report and extension entry points for Adjust, Firebase, AppsFlyer, Singular and
 * Facebook. Parameters are untyped Any?, so implementations interpret them. Only the Adjust and
 * Singular extensions return a value.
 */
package com.talletra.sdk.common.business

interface ReportCoreBusiness {
    fun adjustReport(eventName: String?, params: Any?)
    fun firebaseReport(eventName: String?, params: Any?)
    fun appsFlyerReport(eventName: String?, params: Any?)
    fun adjustExtension(funcName: String?, params: Any?, extensionMap: Any?): Any?
    fun firebaseExtension(funcName: String?, params: Any?, extensionMap: Any?)
    fun appsFlyerExtension(funcName: String?, params: Any?, extensionMap: Any?)
    fun singularReport(eventName: String?, params: Any?)
    fun facebookReport(eventName: String?, params: Any?)
    fun singularExtension(funcName: String?, params: Any?, extensionMap: Any?): Any?
    fun facebookExtension(funcName: String?, params: Any?, extensionMap: Any?)
}
