/*
 * Finds and runs a handler method on a LoginCore by reflection. findAnnotatedMethod scans a
 * class's declared methods for the first one that carries the given annotation type and whose
 * requestCode equals the requested code. invokeMethod then calls that method with no arguments on
 * the LoginCore instance. matchesRequestCode reads requestCode from whichever of the seven
 * LoginRequest annotation types was asked for, and any other annotation type never matches. A null
 * method does nothing, and access or target exceptions are printed rather than rethrown.
 */
package sydaTec

import com.talletra.sdk.common.event.LoginCore
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object LoginAnnotationHelper {

    /**
     * 执行登录逻辑
     */
    fun invokeMethod(loginCore: LoginCore, executeMethod: Method?) {
        // A null method means no handler matched, so nothing runs.
        executeMethod?.let {
            try {
                // 检查是否能访问
                if (!it.isAccessible) {
                    it.isAccessible = true
                }
                // The method is called with no arguments, so the target must take none; an
                // exception thrown inside it arrives wrapped in InvocationTargetException.
                it.invoke(loginCore)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    fun <A : Annotation> findAnnotatedMethod(clazz: Class<*>, annotation: Class<A>, requestCode: Int): Method? {
        // declaredMethods holds only this class's own methods, not inherited ones, and its order
        // is unspecified, so if two methods match, either may win.
        return clazz.declaredMethods.firstOrNull { it.isAnnotationPresent(annotation) && matchesRequestCode(it, annotation, requestCode) }
    }

    /**
     * 反射查找方法前判定requestCode是否匹配
     */
    fun matchesRequestCode(m: Method, c: Class<*>?, requestCode: Int): Boolean = when (c) {
        LoginRequestA::class.java -> {
            // The elvis return makes a method without this annotation a non-match instead of an
            // error.
            val mark = m.getAnnotation(LoginRequestA::class.java) ?: return false
            requestCode == mark.requestCode
        }
        LoginRequestE::class.java -> {
            val mark = m.getAnnotation(LoginRequestE::class.java) ?: return false
            requestCode == mark.requestCode
        }
        LoginRequestC::class.java -> {
            val mark = m.getAnnotation(LoginRequestC::class.java) ?: return false
            requestCode == mark.requestCode
        }
        LoginRequestB::class.java -> {
            val mark = m.getAnnotation(LoginRequestB::class.java) ?: return false
            requestCode == mark.requestCode
        }
        LoginRequestG::class.java -> {
            val mark = m.getAnnotation(LoginRequestG::class.java) ?: return false
            requestCode == mark.requestCode
        }
        LoginRequestD::class.java -> {
            val mark = m.getAnnotation(LoginRequestD::class.java) ?: return false
            requestCode == mark.requestCode
        }
        LoginRequestF::class.java -> {
            val mark = m.getAnnotation(LoginRequestF::class.java) ?: return false
            requestCode == mark.requestCode
        }
        else -> false
    }

}
