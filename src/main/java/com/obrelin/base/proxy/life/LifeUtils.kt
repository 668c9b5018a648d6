/*
 * Finds and runs lifecycle callback methods on arbitrary objects by reflection.
 * findMethodWithRequestCode scans a class's own declared methods for one that carries a given
 * lifecycle annotation with a matching requestCode, using isEqualRequestCode to read that code for
 * each annotation type. executeMethod then invokes the result with no arguments on the target. A
 * null lookup result passes through executeMethod as a no-op.
 */
package com.obrelin.base.proxy.life

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object LifeUtils {
    /**
     * Each annotation type has its own requestCode property, so the class is matched against the
     * six known types; any other annotation class yields false.
     */
    private fun <A : Annotation?> isEqualRequestCode(m: Method, c: Class<A>, requestCode: Int): Boolean {
        return if (c == OnCreate::class.java) {
            val a: OnCreate = m.getAnnotation(OnCreate::class.java)
            requestCode == a.requestCode
        } else if (c == OnStart::class.java) {
            val a: OnStart = m.getAnnotation(OnStart::class.java)
            requestCode == a.requestCode
        } else if (c == OnResume::class.java) {
            val a: OnResume = m.getAnnotation(OnResume::class.java)
            requestCode == a.requestCode
        } else if (c == OnPause::class.java) {
            val a: OnPause = m.getAnnotation(OnPause::class.java)
            requestCode == a.requestCode
        } else if (c == OnStop::class.java) {
            val a: OnStop = m.getAnnotation(OnStop::class.java)
            requestCode == a.requestCode
        } else if (c == OnDestroy::class.java) {
            val a: OnDestroy = m.getAnnotation(OnDestroy::class.java)
            requestCode == a.requestCode
        } else false
    }

    /**
     * 执行方法
     *
     * @param target
     */
    fun <T> executeMethod(target: T, executeMethod: Method?) {
        if (executeMethod == null) return
        try {
            // Opening access lets private callback methods be invoked too.
            if (!executeMethod.isAccessible) {
                executeMethod.isAccessible = true
            }
            // The method is called with no arguments, so only parameterless methods work; failures
            // inside the callback are printed and swallowed rather than rethrown.
            executeMethod.invoke(target)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
    }

    /**
     * 通过反射寻找注解
     *
     * @param c           要寻找注解的class
     * @param annotation  对应的注解的class
     * @param requestCode 对应requestCode
     */
    fun <A : Annotation?> findMethodWithRequestCode(c: Class<*>, annotation: Class<A>, requestCode: Int): Method? {
        // Only methods declared on this class itself are seen, not inherited ones, and the first
        // match in reflection order wins.
        val methods: Array<Method> = c.declaredMethods
        for (m in methods) {
            if (m.isAnnotationPresent(annotation)) {
                if (isEqualRequestCode(m, annotation, requestCode)) {
                    return m
                }
            }
        }
        return null
    }
}
