/*
 * Base of the user center's dialogs: a framework
 * DialogFragment in the LY_Common_Dialog style that inflates getLayoutId() and hands the view to
 * onViewCreated(view). It puts the center's theme attributes over the SDK's theme, is the coroutine
 * scope of its screen, and is kept by DialogManager while shown.
 */
package com.obrelin.model.center.ui

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.model.center.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class CenterBaseDialog : DialogFragment(), CoroutineScope by MainScope() {

    abstract fun getLayoutId(): Int

    abstract fun onViewCreated(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.LY_Common_Dialog)
        activity.theme.applyStyle(R.style.LY_Center_Theme, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onStart() {
        super.onStart()
        DialogManager.getInstance().addDialog(this)
    }

    override fun onDestroy() {
        DialogManager.getInstance().removeDialog(this)
        super.onDestroy()
    }
}

/**
 * Shows the dialog on the current activity and returns it; without an activity it is only
 * returned.
 */
fun <T : CenterBaseDialog> T.showOnActivity(): T {
    BaseConstance.activity?.let { show(it.fragmentManager, "javaClass") }
    return this
}
