/*
 * Provides the shared base for the SDK's dialog fragments. onCreate applies the SDK language
 * before inflation. onCreateView inflates the subclass's layoutId into rootView and clears the
 * window background. onStart sets a fixed landscape size. onViewCreated makes the dialog
 * non-cancelable. Subclasses call super first in each override and then find views in rootView or
 * override the size.
 */
package com.talletra.sdk.common.ui

import android.app.DialogFragment
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.utils.languageSelect
import com.talletra.sdk.common.utils.setLanguage
import com.talletra.sdk.common.utils.Utils

abstract class BaseDialog:DialogFragment() {
    /**
     * This is called from onCreateView, so a subclass may read its arguments here before any views
     * exist.
     */
    abstract fun layoutId(): Int
    /**
     * Stays null until onCreateView runs. Subclasses look up their buttons in it during
     * onViewCreated.
     */
    var rootView: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is set before onCreateView inflates the layout, so the inflated strings
        // resolve in the language chosen through LoginCore.
        setLanguage(activity, languageSelect(LoginCore.instance.language))
    }
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The !! throws if the framework passes a null inflater.
        rootView=inflater?.inflate(layoutId(), container)!!
        // The transparent window background lets only the layout's own drawing show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }
    override fun onStart() {
        super.onStart()
        activity?.apply host@{
            val configuration = resources.configuration
            val orientation = configuration.orientation
            // Only landscape is resized, to 470 by 320 dp. In portrait the window keeps its
            // default size unless a subclass sets one.
            if (orientation== Configuration.ORIENTATION_LANDSCAPE){
                dialog?.apply {
                    val mDisplayMetrics = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
                    window?.setLayout(Utils.dip2px(this@host, 470F), Utils.dip2px(this@host, 320F))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            // With both flags off, neither an outside tap nor cancel() closes the dialog. Only an
            // explicit dismiss does.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // Consume the back key so the dialog cannot be dismissed with it
            setOnKeyListener{ _, keyCode, _ ->
                    keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }
}
