package com.obrelin.pingFramwork

/**
 * Told each hop of a trace route as it is found, then the whole route, or why it could not run.
 */
interface TraceRouteListener {
    fun OnNetTraceError(code: Int, message: String)

    fun OnNetTraceFinished(json: String)

    fun OnNetTraceUpdated(hop: String)
}
