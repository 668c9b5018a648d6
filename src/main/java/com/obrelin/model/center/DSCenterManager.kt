/*
 * Serves the user center: it shows and hides a float ball, opens the binding dialogs and the user
 * center, and checks whether an email is bound. UI work is posted to BaseConstance.activity's UI
 * thread and is skipped while that activity is null. The float ball is kept in CenterState.Shared,
 * which showFloat and hideFloat replace or clear.
 */
package com.obrelin.model.center

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.LYCommonDialog
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.model.center.ui.MailBindingDialog
import com.obrelin.model.center.ui.UserCenterMainFragment
import com.obrelin.model.center.widget.CenterState
import com.obrelin.model.center.widget.floatview.FloatBallView
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.LYCenterCallBack
import com.obrelin.provider.common.isGuest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * 提供 User Center 功能：悬浮窗展示和隐藏，绑定邮箱，三方绑定
 */
class DSCenterManager : LYCenterCallBack, CoroutineScope by BaseCoroutineScope() {

  companion object {
    /**
     * Created on first use under a lock, so concurrent first calls get the same instance.
     */
    @JvmStatic val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DSCenterManager() }
  }

  /**
   * Time in ms of the last accepted showBindEmail call; 0 lets the first call pass.
   */
  private var lastBindEmailTime = 0L

  override fun checkBindEmail(isShowLoading: Boolean, success: (Boolean) -> Unit) {
    lyLaunch(Dispatchers.Main) {
      if (isShowLoading) {
        UiUtils.dialog.show()
      }

      CenterModule.userInfo(isShowLoading)
      if (isShowLoading) {
        UiUtils.dialog.dismiss()
      }

      // isEmailBand() == 1 gives false; any other value, or null userInfo, gives true.
      if (BaseConstance.userInfo?.isEmailBand() == 1) {
        success(false)
      } else {
        success(true)
      }
    }
  }

  override fun hideFloat() {
    val floatView = CenterState.Shared.getFloatView()
    BaseConstance.activity?.let {
      it.runOnUiThread {
        floatView?.hide(it)
      }
    }
    // The stored float view is cleared at once, while the UI removal of the view read above is
    // only posted. Callers see it gone before it leaves the screen.
    CenterState.Shared.setFloatView(null)
  }

  override fun showBindEmail(call: (Boolean) -> Unit) {
    val current = System.currentTimeMillis()
    // For example, calls at 1000 and 1300 ms: the second returns early and the stored time stays
    // 1000.
    if (current - lastBindEmailTime < 500) { // 快速点击
      return
    }
    lastBindEmailTime = current
    // Stored even when no activity exists and no dialog opens.
    CenterState.Shared.setBindCallback(call)
    BaseConstance.activity?.let {
      it.runOnUiThread {
        MailBindingDialog().show(it.fragmentManager, "javaClass")
      }
    }
  }

  override fun showFloat() {
    BaseConstance.activity?.let {
      it.runOnUiThread {
        // Clears the stored ball first, so only the new one is kept afterward.
        hideFloat()
        val floatBall = FloatBallView(it) { click ->
          if (click == 0) {
            showUserCenter()
          } else {
            LYCommonDialog.showDialog(
              it,
              FormatUtils.formatShowString(
                "SDK_TOAST_HIDEFLOATVIEW",
                R.string.ds_center_float_tip
              ),
              FormatUtils.formatShowString("SDK_GLOBLE_CANCEL", R.string.ds_sdk_text_cancel),
              FormatUtils.getConfirmString()
            ).addRightListener(ShowFloatRightListener(this))
          }
        }
        floatBall.show()
        CenterState.Shared.setFloatView(floatBall)
      }
    }
  }

  override fun showUserCenter() {
    BaseConstance.activity?.let {
      it.runOnUiThread {
        if (isGuest()) {
          // A guest with isUpgrade == 1 gets the upgrade prompt instead; null or other values fall
          // through.
          BaseConstance.userInfo?.isUpgrade()?.let { isUpgrade ->
            if (isUpgrade == 1) {
              ProviderConstant.innerCallBack?.showGuestUpgrade(1)
              return@runOnUiThread
            }
          }
        }

        UserCenterMainFragment().show(it.fragmentManager, "user_center")
      }
    }
  }

  override fun thirdBind(type: Int, identity: String) {
    lyLaunch(Dispatchers.Main) { MailBindingDialog().linkChannel(type, identity) }
  }
}
