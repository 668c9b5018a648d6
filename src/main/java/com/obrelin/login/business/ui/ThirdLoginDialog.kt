/*
 * Shows the third-party login picker as a dialog. It first initializes every provider manager held
 * in ProviderConstant, then builds a list of ThirdLoginData entries identified by a type number
 * and shows them in a two-column grid. The type of each entry decides what a tap does: types 1 and
 * 2 share one call to the account or phone login, while 5 to 10 start the matching provider login with
 * false. Both the close icon and onBack run the inherited exitLogin. showDialog shows nothing
 * when BaseConstance.activity is null.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.bean.ThirdLoginData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.LoginOptionsDialog
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isPhoneConfig

/**
 * DESC：选择第三方登录
 */
class ThirdLoginDialog : LoginOptionsDialog() {

    private var logoImage: ImageView? = null
    private var thirdLoginRecycler: RecyclerView? = null
    private lateinit var thirdLoginAdapter: com.obrelin.login.business.adapter.ThirdLoginAdapter

    override fun getLayout(): Int {
        return R.layout.login_layout_third_login
    }

    override fun initView(view: View) {

        // All seven managers are initialized every time the view is built, whether or not their
        // entry ends up in the list; a null manager is skipped by the safe call.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()

        val closeTv = view.findViewById<ImageView>(R.id.iv_login_check_close)
        val back = view.findViewById<ImageView>(R.id.back)
        logoImage = view.findViewById(R.id.iv_login_check_logo)
        thirdLoginRecycler = view.findViewById(R.id.rv_third_login)

        // 监听点击事件
        closeTv.click {
            onBack()
        }

        // The logo comes from a theme attribute resolved against the activity, Chinese or English
        // depending on LanguageUtils.isZH().
        logoImage?.setImageResource(
            FormatUtils.getAttrId(
                activity, if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )
        // The back arrow is hidden, so the close icon is the visible way out of this screen.
        back.visibility = View.GONE
        // 设置数据
        val data = mutableListOf<ThirdLoginData>()
        // Exactly one of type 1 or type 2 is always added first, so the list is never empty; both
        // types lead to the same click branch.
        if (isPhoneConfig().not()) {
            data.add(ThirdLoginData(1))
        } else {
            data.add(ThirdLoginData(2))
        }

        // The other entries are appended in a fixed order, each only when its inherited check
        // returns true. Example: if only isGoogleEnabled and isGpEnabled pass, the list is [1 or 2,
        // 5, 9].
        if (isGoogleEnabled()) {
            data.add(ThirdLoginData(5))
        }

        if (isFbEnabled()) {
            data.add(ThirdLoginData(6))
        }
        if (isXEnabled()) {
            data.add(ThirdLoginData(7))
        }
        if (isLineEnabled()) {
            data.add(ThirdLoginData(8))
        }
        if (isGpEnabled()) {
            data.add(ThirdLoginData(9))
        }
        if (isWxEnabled()) {
            data.add(ThirdLoginData(10))
        }

        thirdLoginAdapter = com.obrelin.login.business.adapter.ThirdLoginAdapter(data)
        thirdLoginRecycler?.adapter = thirdLoginAdapter
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 根据条目应该设置的列占比来返回对应的数值
                val columns: Int = if (thirdLoginAdapter.itemCount == 1) 2 else 1
                return columns
            }
        }
        thirdLoginRecycler?.layoutManager = layoutManager
        // 列表项点击监听
        thirdLoginAdapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<ThirdLoginData> {
            override fun onItemClick(holder: LYBaseHolder, position: Int, itemData: ThirdLoginData?) {
                // A null itemData or a type with no branch falls through without doing anything.
                when (itemData?.type) {
                    1, 2 -> {
                        LoginRoute.showNormalLogin()
                    }
                    5 -> ProviderConstant.googleLoginInterface?.googleLogin(false)
                    6 -> ProviderConstant.fbLoginInterface?.fbLogin(false)
                    7 -> ProviderConstant.xLoginInterface?.xLogin(false)
                    8 -> ProviderConstant.lineLoginInterface?.lineLogin(false)
                    9 -> ProviderConstant.gpLoginInterface?.gpLogin(false)
                    10 -> ProviderConstant.wxLoginInterface?.wxLogin(false)
                }
            }
        })
    }

    override fun onBack() {
        exitLogin()
    }

    companion object {

        fun showDialog() {
            val activity = BaseConstance.activity ?: return
            // The dialog is shown with an empty tag.
            ThirdLoginDialog().show(activity.fragmentManager, "")
        }
    }
}
