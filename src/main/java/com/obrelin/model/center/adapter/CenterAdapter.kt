package com.obrelin.model.center.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.ui.BindingPhoneDialog
import com.obrelin.model.center.ui.MailBindingDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.isPhoneConfig

class CenterAdapter(mData: MutableList<CenterCommonModel>) :
  LYBaseAdapter<CenterCommonModel>(mData) {

  /**
   * The view type is the item's type field. Negative values select the header layout in
   * onCreateViewHolder.
   */
  override fun getItemViewType(position: Int) = mData[position].type

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LYBaseHolder {
    // This shared field must be set before super inflates, or the holder gets the layout chosen
    // for the previous view type.
    mItemLayoutRes =
      if (viewType < 0) {
        R.layout.ds_center_main_header
      } else {
        R.layout.ds_layout_center_main_item
      }
    return super.onCreateViewHolder(parent, viewType)
  }

  override fun bind(holder: LYBaseHolder, data: CenterCommonModel, position: Int) {
    if (data.type >= 0) {
      holder
        .setText(R.id.ds_center_main_item_tv, data.text)
        .setImageResource(R.id.ds_center_main_item_iv, data.icon)
      // The divider is hidden on even positions, but only when type is below 100.
      holder.setGone(
        R.id.ds_center_main_vertical_line,
        position % 2 == 0 && data.type < 100
      )
    } else {
      // 头部 item（type < 0）
      val tvAction = holder.getView<TextView>(R.id.ds_center_bind_tv)
      tvAction?.let {
        // The bind button shows only when icon is nonzero and text is null or empty, which means no
        // account is bound yet.
        it.isVisible = if (data.icon == 0 || !data.text.isNullOrEmpty()) false else true
        it.text = FormatUtils.formatShowString("SDK_USERCENTER_LINKNOW", R.string.ds_center_bind_new)
        it.setOnClickListener {
          // Guests are sent to the guest bind flow and never reach phone or email binding.
          if (isGuest()) {
            ProviderConstant.innerCallBack?.showGuestBind()
            return@setOnClickListener
          }
          if (isPhoneConfig()) {
            BindingPhoneDialog.show()
              .setOnSuccessListener(PhoneBindListener(this))
          } else {
            MailBindingDialog.show()
              .setOnSuccessListener(EmailBindListener(this))
          }
        }
        val tvContent = holder.getView<TextView>(R.id.ds_center_info_tv)
        tvContent?.let { value ->
          if (it.isVisible) {
            value.setTextSize(FormatUtils.px2dp(value.context, value.context.resources.getDimension(
              R.dimen.ds_dp_15)).toFloat())
            value.setTextColor(value.context.resources.getColor(
              FormatUtils.getAttrId(
                value.context,
                R.attr.ds_sdk_second_text_tip_color
              )
            ))
            val showText = if (isPhoneConfig()) {
              FormatUtils.formatShowString("SDK_GLOBLE_BINDPHONE", R.string.ds_center_bind_phone_tips_text)
            } else {
              FormatUtils.formatShowString("SDK_SAFESET_BINDEMAIL", R.string.ds_center_bind_mail_tips_text)
            }
            value.text = showText
          } else {
            value.setTextSize(
              FormatUtils.px2dp(value.context, value.context.resources.getDimension(R.dimen.ds_dp_20)).toFloat())
            value.setTextColor(value.context.resources.getColor(FormatUtils.getAttrId(value.context, R.attr.ds_sdk_show_text_color)))
            value.text = data.text
          }
        }
      }
    }
  }

  fun updateInfo(showText: String?) {
    for (it in mData) {
      // Only the first header item with type == -1 is updated. For example, updateInfo("x") sets icon
      // to -1 and text to "x", which hides the bind button.
      if (it.type == -1) {
        it.text = showText
        it.icon = -1
        notifyItemChanged(mData.indexOf(it))
        break
      }
    }
  }

  internal var listener: (() -> Unit)? = null

  fun setClickListener(listener: () -> Unit) {
    this.listener = listener
  }
}
