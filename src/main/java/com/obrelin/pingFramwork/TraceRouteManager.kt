package com.obrelin.pingFramwork

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import kotlin.concurrent.thread

/**
 * Trace route on the system's ping: one ping per hop with a growing time to live (-t). A router on
 * the way answers "From <ip> ... Time to live exceeded", the host itself "bytes from <ip>". Runs on
 * its own thread; the listener gets each hop as {"ttl","ip","time"} ("*" and -1 where nothing
 * answered), and at the end {"host","ip","hops":count,"route":"[hop,...]"}: flat, as the data
 * SDK's events travel.
 */
class TraceRouteManager private constructor() {
    private var listener: TraceRouteListener? = null

    fun setRouterListener(listener: TraceRouteListener?) {
        this.listener = listener
    }

    /** maxHops 30, timeoutSeconds 2 (per hop) and packets 1 (per hop) where null. */
    fun startRouter(context: Context?, host: String, maxHops: Int?, timeoutSeconds: Int?, packets: Int?) {
        val listener = listener
        thread(name = "traceroute") {
            try {
                val target = InetAddress.getByName(host).hostAddress!!
                val hops = JSONArray()
                for (ttl in 1..(maxHops ?: 30)) {
                    val hop = ping(target, ttl, timeoutSeconds ?: 2, packets ?: 1)
                    hops.put(hop)
                    listener?.OnNetTraceUpdated(hop.toString())
                    if (hop.optString("ip") == target) break
                }
                listener?.OnNetTraceFinished(JSONObject().put("host", host).put("ip", target)
                    .put("hops", hops.length()).put("route", hops.toString()).toString())
            } catch (e: UnknownHostException) {
                listener?.OnNetTraceError(ERROR_HOST, "unknown host $host")
            } catch (e: IOException) {
                listener?.OnNetTraceError(ERROR_PING, "ping failed: ${e.message}")
            }
        }
    }

    private fun ping(target: String, ttl: Int, timeoutSeconds: Int, packets: Int): JSONObject {
        val process = ProcessBuilder("ping", "-n", "-c", "$packets", "-t", "$ttl", "-W", "$timeoutSeconds", target)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        process.waitFor()
        val ip = Regex("(?:From|from) ([0-9a-fA-F.:]+)").find(output)?.groupValues?.get(1)?.trimEnd(':')
        val time = Regex("time=([0-9.]+) ?ms").find(output)?.groupValues?.get(1)?.toDouble()
        return JSONObject().put("ttl", ttl).put("ip", ip ?: "*").put("time", time ?: -1.0)
    }

    companion object {
        const val ERROR_HOST = 1
        const val ERROR_PING = 2
        private val instance = TraceRouteManager()

        fun getInstance(): TraceRouteManager = instance
    }
}
