package com.obrelin.base.bean

/**
 * The logged-in account (/Oauth/User/detail). verify 1 = real name checked; is_upgrade 1 = a guest
 * that was upgraded to an account; is_email_band 1 = an e-mail is bound.
 */
class UserDetailInfo {
    var uid: String? = null
    var id: String? = null
    var name: String = ""
    var phone: String = ""
    var email: String = ""
    var verify: Int? = null
    var age: Int = 0
    var is_upgrade: Int = 0
    var is_email_band: Int = 0

    fun isUpgrade() = is_upgrade

    @get:JvmName("upgraded")
    val isUpgrade get() = is_upgrade

    fun isEmailBand() = is_email_band

    override fun toString() = "UserDetailInfo(uid=$uid, name=$name, phone=$phone, email=$email, verify=$verify, age=$age)"
}
