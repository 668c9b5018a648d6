/*
 * Fills each third-party login option row with an icon and a localized label, both chosen by the
 * item's type code. Types 10, 6, 5, 9, 2 and 1 each set the image from a theme attribute and the
 * text through FormatUtils.formatShowString, which receives a text key and a string resource. Any
 * other type, or a null model, sets nothing, so the row's views keep whatever content they already
 * had.
 */
package com.obrelin.login.business.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.obrelin.base.bean.ThirdLoginData
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.provider.common.attrId

internal class ThirdLoginAdapter(datas: MutableList<ThirdLoginData>): LYBaseAdapter<ThirdLoginData>(R.layout.login_third_login_adapter,datas) {
    /**
     * The label text is assigned directly to the TextView, which is why the SetTextI18n lint
     * warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    override fun bind(holder: LYBaseHolder, model: ThirdLoginData?, position: Int) {
        // Each branch takes the same two steps: if attrId returns null, the image is skipped, but
        // the label is still set.
        when(model?.type){
            10->{
                attrId(R.attr.ds_sdk_third_login_wx)?.let {
                    holder.setImageResource(R.id.iv_third_login_type,it)
                }
                holder.getView<TextView>(R.id.tv_third_login_type)?.let {
                    it.text = FormatUtils.formatShowString("SDK_LOGIN_NAME_WX",R.string.login_type_wx)
                }
            }
            6->{
                attrId(R.attr.ds_sdk_third_login_fb)?.let {
                    holder.setImageResource(R.id.iv_third_login_type,it)
                }
                holder.getView<TextView>(R.id.tv_third_login_type)?.let {
                    it.text = FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_FACEBOOK",R.string.third_login_type_fb)
                }
            }
            5->{
                attrId(R.attr.ds_sdk_third_login_google)?.let {
                    holder.setImageResource(R.id.iv_third_login_type,it)
                }
                holder.getView<TextView>(R.id.tv_third_login_type)?.let {
                    it.text = FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GOOGLE",R.string.third_login_type_google)
                }
            }
            9->{
                attrId(R.attr.ds_sdk_third_login_google_play)?.let {
                    holder.setImageResource(R.id.iv_third_login_type,it)
                }
                holder.getView<TextView>(R.id.tv_third_login_type)?.let {
                    it.text = FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GOOGLE_PLAY",R.string.third_login_type_gp)
                }
            }
            2 -> {
                attrId(R.attr.ds_sdk_third_login_phone)?.let {
                    holder.setImageResource(R.id.iv_third_login_type,it)
                }
                holder.getView<TextView>(R.id.tv_third_login_type)?.let {
                    it.text = FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_PHONE",R.string.third_login_type_phone)
                }
            }
            1->{
                attrId(R.attr.ds_sdk_third_login_email)?.let {
                    holder.setImageResource(R.id.iv_third_login_type,it)
                }
                holder.getView<TextView>(R.id.tv_third_login_type)?.let {
                    it.text = FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_EMAIL",R.string.third_login_type_email)
                }
            }
            else->{}
        }
    }

}
