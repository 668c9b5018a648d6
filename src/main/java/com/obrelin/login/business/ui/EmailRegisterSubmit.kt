package com.obrelin.login.business.ui

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import kotlinx.coroutines.Dispatchers

internal class EmailRegisterSubmit(
  private val emailInput: EditText,
  private val host: EmailRegisterDialog,
  private val box: CheckBox
) : () -> Unit {

  /** 邮箱注册将其进行验证 */
  override fun invoke() {
    val emailAccount = emailInput.text.toString().trim()
    val emailCode = host.codeView?.text.toString().trim()
    val bundle = Bundle()
    bundle.putString("EMAIL_TAG", emailAccount)
    bundle.putBoolean("isRoot", host.mIsRoot)
    bundle.putString("EMAIL_REGISTER_PWD_CODE", emailCode)
    if (!box.isChecked) {
      // 未勾选 box 时先弹出隐私协议确认
      AgreementPrompt.create().show(
        AgreedThenRegister(
          box,
          emailAccount,
          emailCode,
          host,
          bundle
        )
      )
    } else {
      // The code is verified only on the checked path. On the unchecked path AgreedThenRegister gets
      // the raw values and must check them itself.
      if (VerifyUtils.verifyMailCode(emailAccount, emailCode)) {
        UiUtils.dialog.show()
        host.lyLaunch(Dispatchers.Main) {
          val result = EmailRegisterCode.verify(
            emailAccount,
            emailCode
          )
          // The dialog closes once verify returns, before its result is checked, so it
          // closes on failure too.
          UiUtils.dialog.dismiss()
          // Only a positive result moves on. Zero or a negative result leaves the screen as it is,
          // with no message.
          if (result > 0) {

            RegisterPasswordDialog.show(bundle, false)
          }
        }
      }
    }
  }
}
