/*
 * Finds and runs a ChannelBusiness handler for a request code by reflection. findAnnotatedMethod
 * picks the first declared method that carries the given annotation type and whose requestCode
 * matches. invokeMethod then calls it with no arguments on the ChannelBusiness instance.
 * matchesRequestCode knows six PayRequest annotation types and returns false for any other. Null
 * methods are skipped, and reflective failures are printed, not thrown.
 */
package valnotro

import com.obrelin.payframework.business.ChannelBusiness
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object PayAnnotationHelper {

    fun <A : Annotation> findAnnotatedMethod(clazz: Class<*>, annotation: Class<A>, requestCode: Int): Method? {
        // isAnnotationPresent is tested before matchesRequestCode, which reads the annotation
        // without a null fallback.
        return clazz.declaredMethods.firstOrNull { it.isAnnotationPresent(annotation) && matchesRequestCode(it, annotation, requestCode) }
    }

    /**
     * 反射执行目标方法
     */
    fun invokeMethod(channelBusiness: ChannelBusiness, executeMethod: Method?) {
        executeMethod?.let {
            try {
                // 检查是否能访问
                if (!it.isAccessible) {
                    it.isAccessible = true
                }
                // The target must take no arguments; an exception inside it arrives as
                // InvocationTargetException and is only printed.
                it.invoke(channelBusiness)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 反射查找方法前判定requestCode是否匹配
     */
    fun matchesRequestCode(method: Method, annotation: Class<*>?, requestCode: Int) = when (annotation) {
        PayRequestA::class.java -> requestCode == method.getAnnotation(PayRequestA::class.java).requestCode
        PayRequestB::class.java -> requestCode == method.getAnnotation(PayRequestB::class.java).requestCode
        PayRequestC::class.java -> requestCode == method.getAnnotation(PayRequestC::class.java).requestCode
        PayRequestD::class.java -> requestCode == method.getAnnotation(PayRequestD::class.java).requestCode
        PayRequestE::class.java -> requestCode == method.getAnnotation(PayRequestE::class.java).requestCode
        PayRequestF::class.java -> requestCode == method.getAnnotation(PayRequestF::class.java).requestCode
        else -> false
    }

}
