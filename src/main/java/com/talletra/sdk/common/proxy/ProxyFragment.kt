/*
 * Forwards an Activity's lifecycle to login code by adding a view-less fragment to it. attach adds
 * at most one ProxyFragment per activity, found by its tag. Each lifecycle override first calls
 * super. It then asks LoginAnnotationHelper for the method on DSChannelManager's class that
 * carries that event's annotation and numeric code, and invokes it with LoginCore.instance as the
 * receiver.
 */
package com.talletra.sdk.common.proxy

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.event.LoginCore

import sydaTec.LoginAnnotationHelper
import sydaTec.OnCreateCode
import sydaTec.OnDestroyCode
import sydaTec.OnPauseCode
import sydaTec.OnResumeCode
import sydaTec.OnStartCode
import sydaTec.OnStopCode

/**
 * Content：用于代理Activity生命周期
 */
class ProxyFragment : Fragment() {

    companion object {

        /**
         * The proxy's own tag (androidx's lifecycle report fragment holds another). If a fragment
         * already holds it, attach adds nothing.
         */
        private val fragmentTag = ProxyFragment::class.java.name

        fun attach(activity: Activity) {
            val fragmentManager = activity.fragmentManager
            // The tag check keeps repeat attaches from adding a second proxy, which would forward
            // every lifecycle event twice.
            if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
                val fragment = ProxyFragment()
                // commitAllowingStateLoss lets the add go through after the activity has saved its
                // state instead of throwing.
                fragmentManager.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss()
                // Runs the add right away, so an attach that follows already finds the tag. It
                // must run on the main thread, which is why attachOnUiThread exists.
                fragmentManager.executePendingTransactions()
            }
        }

        fun attachOnUiThread(activity: Activity?) {
            // A null activity does nothing. Otherwise attach runs on the UI thread, at once if the
            // caller is already on it.
            activity?.runOnUiThread { attach(activity) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup is repeated on every call, and only the annotation class and code change per
        // event. It searches DSChannelManager's class, while LoginCore.instance receives the call.
        val method = LoginAnnotationHelper
            .findAnnotatedMethod(DSChannelManager.instance.javaClass, OnCreateCode::class.java, 10211)
        LoginAnnotationHelper.invokeMethod(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        super.onDestroy()
        val method = LoginAnnotationHelper
            .findAnnotatedMethod(DSChannelManager.instance.javaClass, OnDestroyCode::class.java, 10216)
        LoginAnnotationHelper.invokeMethod(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onPause() {
        super.onPause()
        val method = LoginAnnotationHelper
            .findAnnotatedMethod(DSChannelManager.instance.javaClass, OnPauseCode::class.java, 10214)
        LoginAnnotationHelper.invokeMethod(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onResume() {
        super.onResume()
        val method = LoginAnnotationHelper
            .findAnnotatedMethod(DSChannelManager.instance.javaClass, OnResumeCode::class.java, 10213)
        LoginAnnotationHelper.invokeMethod(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onStart() {
        super.onStart()
        val method = LoginAnnotationHelper
            .findAnnotatedMethod(DSChannelManager.instance.javaClass, OnStartCode::class.java, 10212)
        LoginAnnotationHelper.invokeMethod(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onStop() {
        super.onStop()
        val method = LoginAnnotationHelper
            .findAnnotatedMethod(DSChannelManager.instance.javaClass, OnStopCode::class.java, 10215)
        LoginAnnotationHelper.invokeMethod(LoginCore.instance, method)
    }
}
