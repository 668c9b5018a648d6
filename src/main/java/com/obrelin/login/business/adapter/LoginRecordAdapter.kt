/*
 * Fills one row per saved login record: a name or channel label, a "last login" line with the
 * formatted time, an icon chosen by record type, and a delete control. Position 0 is handled
 * differently from every other row: it toggles the recent tag, shows the rotated dismiss arrow,
 * gets a narrower name width and hides delete. Deleting opens a confirmation dialog, then removes
 * the record from the adapter list, refreshes the rows that shift up, and removes it from
 * LYDataStore, in that order.
 */
package com.obrelin.login.business.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.LYCommonDialog
import com.obrelin.base.config.LanguageType
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYDataStore
import com.obrelin.login.R
import com.obrelin.provider.common.attrId
import com.obrelin.provider.common.getSdkString

@SuppressLint("SetTextI18n")
internal class LoginRecordAdapter(data: MutableList<LoginHistoryData>) : LYBaseAdapter<LoginHistoryData>(R.layout.login_record_adapter,data) {
    /**
     * A null model still binds: the name text becomes null, the time falls back to the current
     * clock, the icon falls to the account branch, and deletion skips the store call.
     */
    override fun bind(holder: LYBaseHolder, model: LoginHistoryData?, position: Int) {
        // Types 0-4 show the stored username, other types show the login channel name
        holder.setText(R.id.tv_record_phone_username,if(model?.type in listOf(0,1,2,3,4)) model?.username else model?.let { FormatUtils.getLoginTypeName(it.type) })
            .setGone(R.id.tv_record_phone_zuijin,position == 0)
            .setText(R.id.tv_record_phone_lastlogintime,
                String.format("%s %s",FormatUtils.formatShowString("SDK_LOGINHISTORY_LASTLOGIN", R.string.login_recentds_time),
                DateUtils.formatDSTime(model?.time ?: System.currentTimeMillis())))
        // The arrow is flipped by copying the layout's arrow into a new bitmap through a 180-degree
        // rotation matrix, so a rebound row is not flipped back, and it is visible only on row 0.
        holder.getView<ImageView>(R.id.iv_phone_record_dismiss)?.let {
            val matrix = Matrix()
            matrix.postRotate(180F)
            it.setImageResource(R.drawable.login_arrow)
            val pic = it.drawable.toBitmap()
            val bitMap = Bitmap.createBitmap(pic,0,0,pic.width,pic.height,matrix,true)
            it.setImageBitmap(bitMap)
            it.setVisibility(if (position == 0) View.VISIBLE else View.GONE)
        }
        holder.getView<TextView>(R.id.tv_record_phone_username)?.let{
            // Row 0 allows 7 ems in English and 8 in other languages, while other rows allow 11.
            val len = when(BaseConstance.currentLanguage){
                LanguageType.ENGLISH->if (position == 0) 7 else 11
                else ->if (position == 0) 8 else 11
            }
            it.setMaxEms(len)
        }
        // Unmatched types, including null, use the account icon; if attrId returns null, no image
        // is set for that row.
        when (model?.type) {
            0 -> {
                attrId(R.attr.ds_sdk_login_icon_phone)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            5 -> {
                attrId(R.attr.ds_sdk_login_icon_google)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            6 -> {
                attrId(R.attr.ds_sdk_login_icon_fb)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            7 -> {
                attrId(R.attr.ds_sdk_login_icon_x)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            8 -> {
                attrId(R.attr.ds_sdk_login_icon_line)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            9 -> {
                attrId(R.attr.ds_sdk_login_icon_gp)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            10 -> {
                attrId(R.attr.ds_sdk_login_icon_wx)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
            else -> {
                attrId(R.attr.ds_sdk_login_icon_account)?.let {
                    holder.setImageResource(R.id.iv_phone_record_type,it)
                }
            }
        }
        // This reads the visibility that setGone applied above, so the tag text is set only when
        // the tag is showing, and the order of these steps matters.
        holder.getView<TextView>(R.id.tv_record_phone_zuijin)?.let {
            if(it.visibility == View.VISIBLE){
                it.text = FormatUtils.formatShowString("SDK_LOGINHISTORY_RECENTLY",R.string.login_text_recently)
            }
        }
        // Delete is hidden on row 0, so the first record has no delete control.
        holder.getView<View>(R.id.iv_phone_record_delete)?.visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.getView<View>(R.id.iv_phone_record_delete)?.setOnClickListener {
            BaseConstance.activity?.let {
               LYCommonDialog.showDialog(it,getSdkString(R.string.ds_sdk_record_delete_tips),
                   FormatUtils.formatShowString("SDK_GLOBLE_CANCEL",R.string.ds_sdk_text_cancel),
                   FormatUtils.formatShowString("SDK_LOGINHISTORY_CONFIRMDELECTION",R.string.ds_sdk_record_delete_button_comfirm)).addRightListener {
                       // The position was captured when the row was bound; if the list has since
                       // shrunk below it, the confirmation returns without changing anything.
                       if (position !in listData.indices){
                           return@addRightListener
                       }
                       listData.removeAt(position)
                       notifyItemRemoved(position)
                       // Rows from the removed position to the end are rebound, so their captured
                       // positions and row-0 styling update. For example, deleting position 2 from
                       // five items leaves itemCount 4, and rows 2 and 3 are refreshed.
                       notifyItemRangeChanged(position,itemCount-position)
                       // The persistent store is updated only after the in-memory list and the
                       // view, and only when model is not null.
                       model?.let {
                           LYDataStore.removeLoginData(it,BaseConstance.application)
                       }
               }
           }
        }
    }

}
