/*
 * Headless framework fragment that forwards an activity's lifecycle to registered objects. Callers
 * add it to the activity with injectIfNeededIn, fetch it by its fixed tag with getProxyFragment,
 * and then register objects. Each lifecycle override looks up, for each object, a method with the
 * matching lifecycle annotation and a fixed request code, and runs it before calling super.
 * Registered objects stay held in clazzList until unRegister removes them.
 */
package com.obrelin.base.proxy.life

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

class ProxyFragment : Fragment() {
    /**
     * Objects that receive callbacks; equality decides what counts as a duplicate and what gets
     * removed.
     */
    private val clazzList = ArrayList<Any>()
    override fun onCreate(savedInstanceState: Bundle?) {
        for (proxyClazz in clazzList) {
            if (proxyClazz == null) continue
            // The request code here must equal the annotation's requestCode for the method to run;
            // each lifecycle callback passes its own code.
            LifeUtils.executeMethod(proxyClazz, LifeUtils.findMethodWithRequestCode(proxyClazz.javaClass, OnCreate::class.java, 10211))
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        for (proxyClazz in clazzList) {
            if (proxyClazz == null) continue
            LifeUtils.executeMethod(proxyClazz, LifeUtils.findMethodWithRequestCode(proxyClazz.javaClass, OnDestroy::class.java, 10216))
        }
        super.onDestroy()
    }

    override fun onResume() {
        for (proxyClazz in clazzList) {
            if (proxyClazz == null) continue
            LifeUtils.executeMethod(proxyClazz, LifeUtils.findMethodWithRequestCode(proxyClazz.javaClass, OnResume::class.java, 10213))
        }
        super.onResume()
    }

    override fun onStart() {
        for (proxyClazz in clazzList) {
            if (proxyClazz == null) continue
            LifeUtils.executeMethod(proxyClazz, LifeUtils.findMethodWithRequestCode(proxyClazz.javaClass, OnStart::class.java, 10212))
        }
        super.onStart()
    }

    override fun onStop() {
        for (proxyClazz in clazzList) {
            if (proxyClazz == null) continue
            LifeUtils.executeMethod(proxyClazz, LifeUtils.findMethodWithRequestCode(proxyClazz.javaClass, OnStop::class.java, 10215))
        }
        super.onStop()
    }

    fun register(clazz: Any) {
        // Equal objects are added only once, so each one receives each callback once.
        if (!clazzList.contains(clazz)) {
            clazzList.add(clazz)
        }
    }

    fun unRegister(clazz: Any) {
        // Matches are copied out first, so clazzList is not modified while it is being iterated.
        clazzList.filter {
            it == clazz
        }.toMutableList().iterator().forEach {
            clazzList.remove(it)
        }
    }

    companion object {
        /***
         * 获取activity中对应的LifeCycleFragment
         * @param activity
         * @return
         */
        fun getProxyFragment(activity: Activity): ProxyFragment? {
            //从activity中获取LifeCycleFragment
            val fragment = activity.fragmentManager.findFragmentByTag("com.obrelin.base.proxy.life.ProxyFragment")
            if (fragment != null && fragment is ProxyFragment) {
                return fragment
            }
            return null
        }

        fun injectIfNeededIn(activity: Activity) {
            //获取LifeCycleFragment，没有就新建，并且存放到屏幕中
            if (getProxyFragment(activity) != null && getProxyFragment(activity) != null) {
                return
            }
            val fragment = ProxyFragment()
            // The lookup is repeated inside the UI-thread block because another caller may have
            // added the fragment in between.
            activity.runOnUiThread {
                val manager = activity.fragmentManager
                val fragmentByTag = manager.findFragmentByTag("com.obrelin.base.proxy.life.ProxyFragment")
                if (fragmentByTag == null) {
                    manager.beginTransaction()
                        .add(fragment, "com.obrelin.base.proxy.life.ProxyFragment")
                        .commitAllowingStateLoss()
                    manager.executePendingTransactions()
                }
            }
        }
    }
}
