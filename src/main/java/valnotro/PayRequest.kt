/*
 * Six annotations of one shape, each holding a single int requestCode. RUNTIME retention keeps
 * them readable through reflection, and with no @Target they apply to Kotlin's default targets.
 */
package valnotro

/*
 * The request-code annotations that PayAnnotationHelper looks for on a ChannelBusiness handler.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class PayRequestA(val requestCode: Int)

@Retention(AnnotationRetention.RUNTIME)
annotation class PayRequestB(val requestCode: Int)

@Retention(AnnotationRetention.RUNTIME)
annotation class PayRequestC(val requestCode: Int)

@Retention(AnnotationRetention.RUNTIME)
annotation class PayRequestD(val requestCode: Int)

@Retention(AnnotationRetention.RUNTIME)
annotation class PayRequestE(val requestCode: Int)

@Retention(AnnotationRetention.RUNTIME)
annotation class PayRequestF(val requestCode: Int)
