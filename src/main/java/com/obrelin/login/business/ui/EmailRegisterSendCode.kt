/*
 * Reads the trimmed email and continues only if VerifyUtils.verifyMail accepts it. It then puts
 * the email under "EMAIL_TAG" in a Bundle and opens the image-code dialog. If the checkbox is
 * unchecked, the agreement prompt comes first and hands everything to AgreedThenImageCode.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.utils.VerifyUtils

internal class EmailRegisterSendCode(
  private val emailInput: EditText,
  private val box: CheckBox,
  private val host: EmailRegisterDialog,
  private val view: TextView,
  private val container: View
) : () -> Unit {
  /** 校验邮箱后进入下一步 */
  override fun invoke() {
    val emailAccount = emailInput.text.toString().trim()
    // An invalid email ends the call here with no dialog or message.
    if (VerifyUtils.verifyMail(emailAccount)) {
      val bundle = Bundle()
      bundle.putString("EMAIL_TAG", emailAccount)
      if (!box.isChecked) {
        // 未勾选 box 时先弹出隐私协议确认
        AgreementPrompt.create().show(
          AgreedThenImageCode(
            box,
            bundle,
            host,
            view,
            container
          )
        )
      } else {
        EmailImageCodeDialog.showDialog(bundle).setOnResultListener(
          StartCodeCountdown(
            host,
            view,
            container
          )
        )
      }
    }
  }
}
