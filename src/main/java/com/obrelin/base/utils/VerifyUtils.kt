/*
 * Validates account input by length, prefix and regex rules: real name and ID number, email,
 * verification code, password and phone. Each public verifier except isMail requests a toast for
 * the first rule that fails and returns false, so callers only branch on the Boolean. Messages
 * come through ToastUtils, either as a fixed string resource or through showServerToast with a tag
 * and a resource fallback.
 */
package com.obrelin.base.utils

import android.text.TextUtils
import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.BaseConstance

/**
 * 校验格式
 * */
object VerifyUtils {
    private val mailVerStr =
        Regex("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")

    /**
     * True only when every character passes isChinese; an empty name counts zero of zero and
     * returns true, so callers must reject empty input first.
     */
    private fun checkNameChinese(name: String): Boolean {
        var chineseCount = 0;
        name.forEachIndexed { _, c ->
            if (isChinese(c))
                chineseCount++
        }
        return chineseCount == name.length
    }

    /**
     * The middle dot is accepted explicitly; the block test also admits general and CJK
     * punctuation and half- and full-width forms, so a name made of full-width letters passes too.
     */
    private fun isChinese(c: Char): Boolean {
        if (c == '·') return true
        val ub: Character.UnicodeBlock = Character.UnicodeBlock.of(c)
        return ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS // 是否是中日韩字符
                || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS // 是否是中日韩字符
                || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A // 是否是中日韩字符
                || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION // 通用标点
                || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION // 中日韩符号和标点
                || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS // 半角及全角字符
    }

    /**
     * 校验实名信息
     */
    fun checkRealNameAndID(userName: String, cardNumber: String): Boolean {
        // Empty input gets a fixed resource message, not a server-configured one.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(cardNumber)) {
            ToastUtils.showShort(
                BaseConstance.activity,
                BaseConstance.activity?.getString(R.string.ds_sdk_input_null_tip)
            )
            return false
        }
        // The name must be all accepted characters and 2 to 20 long; a two-character CJK name
        // passes, a single character fails.
        if (!checkNameChinese(userName) || userName.length < 2 || userName.length > 20) {
            ToastUtils.showShort(
                BaseConstance.activity,
                BaseConstance.activity?.getString(R.string.ds_sdk_real_name_tip)
            )
            return false
        }
        // Only a minimum length is enforced, so any 15- or 18-character string passes.
        if (cardNumber.length < 15) {
            ToastUtils.showServerToast("SDK_TOAST_ID_NUM_FORMAT", R.string.ds_sdk_real_id_tip)
            return false
        }
        return true

    }

    /**
     * Same rule as verifyMail but with no toast; blank input returns false before the regex runs.
     */
    fun isMail(mail: String): Boolean {
        return !mail.isBlank() && mailVerStr.matches(mail)
    }

    /** 校验邮箱 */
    fun verifyMail(eMailStr: String): Boolean {
        if (eMailStr.isNotEmpty() && mailVerStr.matches(eMailStr)) return true
        ToastUtils.showServerToast("SDK_TOAST_EMAIL_FORMAT", R.string.ds_sdk_verify_mail_tip)
        return false
    }

    /** 校验邮箱验证码 */
    fun verifyMailCode(eMailStr: String, verifyCode: String): Boolean {
        // The email is checked first, so a bad email reports only the email message even when the
        // code is also wrong.
        if (eMailStr.isNotEmpty() && mailVerStr.matches(eMailStr)) {
            // Code length must be 4 to 8, so 6 characters pass and 3 fail; the content itself is
            // not checked.
            if (verifyCode.isEmpty() || verifyCode.length < 4 || verifyCode.length > 8) {
                ToastUtils.showServerToast(
                    "SDK_TOAST_CODE_VERIFY_FAILED",
                    R.string.ds_sdk_verify_code_error
                )
                return false
            }
            return true
        }
        ToastUtils.showServerToast("SDK_TOAST_EMAIL_FORMAT", R.string.ds_sdk_verify_mail_tip)
        return false
    }

    /** 校验邮箱，验证码，密码 */
    fun verifyMailCodePassword(
        eMailStr: String,
        verifyCode: String,
        password: String
    ): Boolean {
        if (eMailStr.isNotEmpty() && mailVerStr.matches(eMailStr)) {
            if (verifyCode.isEmpty() || verifyCode.length < 4 || verifyCode.length > 8) {
                ToastUtils.showServerToast(
                    "SDK_TOAST_CODE_VERIFY_FAILED",
                    R.string.ds_sdk_verify_code_error
                )
                return false
            }
            // Checked after the code, with a length of 6 to 16; a 17-character password fails.
            if (password.isEmpty() || password.length < 6 || password.length > 16) {
                ToastUtils.showServerToast(
                    "SDK_TOAST_PASSWORD_FORMAT",
                    R.string.login_pwd_input_tip_language
                )
                return false
            }
            return true
        }
        ToastUtils.showServerToast("SDK_TOAST_EMAIL_FORMAT", R.string.ds_sdk_verify_mail_tip)
        return false
    }

    /** 校验密码 */
    fun verifyPassword(password: String): Boolean {
        if (password.isEmpty() || password.length < 6 || password.length > 16) {
            ToastUtils.showServerToast(
                "SDK_TOAST_PASSWORD_FORMAT",
                R.string.login_pwd_input_tip_language
            )
            return false
        }
        return true
    }

    /** 校验手机 */
    fun verifyPhone(phone: String?): Boolean {
        // Unlike the other phone checks, this accepts null and reports it as a format error; a
        // valid value is exactly 11 characters starting with "1".
        if (phone == null || phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            ToastUtils.showServerToast("SDK_TOAST_PHONE_NUM_FORMAT", R.string.ds_sdk_verify_mobile_tip)
            return false
        }
        return true
    }

    /** 校验手机和验证码 */
    fun verifyPhoneCode(phone: String, verifyCode: String): Boolean {
        // The phone is checked before the code, and the first failure toasts and returns.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            ToastUtils.showServerToast("SDK_TOAST_PHONE_NUM_FORMAT", R.string.ds_sdk_verify_mobile_tip)
            return false
        }
        if (verifyCode.isEmpty() || verifyCode.length < 4 || verifyCode.length > 8) {
            ToastUtils.showServerToast(
                "SDK_TOAST_CODE_VERIFY_FAILED",
                R.string.ds_sdk_verify_code_error
            )
            return false
        }

        return true
    }

    /** 校验手机和验证码和密码 */
    fun verifyPhoneCodePassword(
        phone: String,
        verifyCode: String,
        password: String
    ): Boolean {
        // Same order as verifyPhoneCode, with the password bound checked last, so each call
        // requests at most one toast.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            ToastUtils.showServerToast("SDK_TOAST_PHONE_NUM_FORMAT", R.string.ds_sdk_verify_mobile_tip)
            return false
        }
        if (verifyCode.isEmpty() || verifyCode.length < 4 || verifyCode.length > 8) {
            ToastUtils.showServerToast(
                "SDK_TOAST_CODE_VERIFY_FAILED",
                R.string.ds_sdk_verify_code_error
            )
            return false
        }
        if (password.isEmpty() || password.length < 6 || password.length > 16) {
            ToastUtils.showServerToast(
                "SDK_TOAST_PASSWORD_FORMAT",
                R.string.login_pwd_input_tip_language
            )
            return false
        }
        return true
    }
}
