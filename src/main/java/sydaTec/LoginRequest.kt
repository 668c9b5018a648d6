/*
 * The lifecycle marks LoginAnnotationHelper and ProxyFragment look up, under their names for
 * LifecycleCode's annotations.
 */
package sydaTec

import com.talletra.sdk.common.event.LifecycleCode

typealias LoginRequestA = LifecycleCode.OnCreate
typealias LoginRequestB = LifecycleCode.OnStart
typealias LoginRequestC = LifecycleCode.OnResume
typealias LoginRequestD = LifecycleCode.OnPause
typealias LoginRequestE = LifecycleCode.OnStop
typealias LoginRequestF = LifecycleCode.OnDestroy

/** A mark no lifecycle step of this app uses. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class LoginRequestG(val requestCode: Int)

typealias OnCreateCode = LifecycleCode.OnCreate
typealias OnStartCode = LifecycleCode.OnStart
typealias OnResumeCode = LifecycleCode.OnResume
typealias OnPauseCode = LifecycleCode.OnPause
typealias OnStopCode = LifecycleCode.OnStop
typealias OnDestroyCode = LifecycleCode.OnDestroy
