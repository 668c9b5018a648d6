/*
 * Base of the pages shown inside a login dialog (the forget-password ways): a framework Fragment
 * that inflates getLayout() and hands the view to initView. It is the coroutine scope of its page.
 */
package com.obrelin.login.business.abs

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class SdkPageFragment : Fragment(), CoroutineScope by MainScope() {

    abstract fun getLayout(): Int

    abstract fun initView(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }
}
