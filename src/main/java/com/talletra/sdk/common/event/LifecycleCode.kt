package com.talletra.sdk.common.event

/**
 * Marks LoginCore's methods that ProxyFragment runs at its own lifecycle steps; each step looks
 * for its annotation with its request code.
 */
object LifecycleCode {
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class OnCreate(val requestCode: Int)

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class OnStart(val requestCode: Int)

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class OnResume(val requestCode: Int)

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class OnPause(val requestCode: Int)

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class OnStop(val requestCode: Int)

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class OnDestroy(val requestCode: Int)
}
