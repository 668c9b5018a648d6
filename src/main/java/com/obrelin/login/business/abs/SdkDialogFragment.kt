/*
 * Base of the login dialogs: a framework DialogFragment in the
 * LY_Common_Dialog style that inflates getLayout(), hands the view to initView and sends the back
 * key to onBack when the init's LY_BACK_KEY turns it on (BaseConstance.backKey); else back does
 * nothing. It is the coroutine scope of its screen: a login it starts goes on after it closes.
 * While shown it is kept by DialogManager and gets ObservableManager's events in notifyUpdate.
 */
package com.obrelin.login.business.abs

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.ObservableManager
import com.obrelin.login.R
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.click
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class SdkDialogFragment : DialogFragment(), CoroutineScope by MainScope() {

    abstract fun getLayout(): Int

    abstract fun initView(view: View)

    /**
     * 返回键，默认关闭当前弹窗
     */
    open fun onBack() {
        dismiss()
    }

    /**
     * ObservableManager 事件
     */
    open fun notifyUpdate(eventKey: String, value: Any?) {
    }

    /**
     * 退出登录：关闭所有弹窗，未登录成功时回调取消登录
     */
    fun exitLogin() {
        DialogManager.getInstance().finishAllDialog()
        if (!BaseConstance.isLoginSuccess()) {
            CallBack.sdkCallback?.loginFail(1002, "")
        }
    }

    fun click(view: View, block: () -> Unit) {
        view.click(block)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.LY_Common_Dialog)
        // Outside taps do nothing; the back key goes to onBack, or nowhere without LY_BACK_KEY
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && BaseConstance.backKey) onBack()
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        DialogManager.getInstance().addDialog(this)
        ObservableManager.getInstance().addObserver(this::notifyUpdate)
    }

    override fun onDestroy() {
        DialogManager.getInstance().removeDialog(this)
        ObservableManager.getInstance().removeObserver(this::notifyUpdate)
        super.onDestroy()
    }
}
