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

typealias ly_login_coreCore3_2 = LifecycleCode.OnCreate
typealias ly_login_coreCore8 = LifecycleCode.OnStart
typealias ly_login_coreCore7 = LifecycleCode.OnResume
typealias ly_login_coreCore5_2 = LifecycleCode.OnPause
typealias ly_login_coreCore9 = LifecycleCode.OnStop
typealias lorvaTia_2 = LifecycleCode.OnDestroy
