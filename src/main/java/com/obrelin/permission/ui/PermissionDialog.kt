/*
 * Shows a permission dialog built from a PermissionParam that arrives as a serializable argument
 * under TAG. onCreateView keeps the inflated root, and onViewCreated reads the argument before
 * initView runs, because every later step reads permissionParam. initView fills the views and
 * builds the content text, with one blue clickable span per agreement entry. It also wires agree
 * and refuse to report to the PermissionManager singleton's callback and then dismiss.
 * initListView flattens the permission models into rows and group names for MyAdapter.
 */
package com.obrelin.permission.ui

import android.os.Bundle
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.obrelin.permission.adapter.MyAdapter
import com.obrelin.permission.framework_permission.R
import com.obrelin.permission.model.ChangeModel
import com.obrelin.permission.model.ClickItem
import com.obrelin.permission.model.PermissionParam
import android.app.DialogFragment

class PermissionDialog: DialogFragment() {

    private var rootView: View? = null
    private var permissionParam: PermissionParam? = null
    private var listView: ListView? = null
    private var title: TextView? = null
    private var agree: TextView? = null
    private var refused: TextView? = null
    private var content: TextView? = null

    companion object {
        const val TAG = "TAG"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_permission, container)
        rootView = view
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, before the fragment builds its dialog, or the
        // no-title theme is not applied.
        setStyle(STYLE_NO_TITLE, R.style.PERMISSION_Theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val data = it.getSerializable(TAG)
            // A missing or wrongly typed argument leaves permissionParam null, so the dialog shows
            // the layout's default title, only the ex_1 and ex_2 text, and an empty list.
            if (data != null && data is PermissionParam) {
                permissionParam = data
            }
        }
        initView()
    }

    private fun initView() {
        // Back presses and outside taps don't close the dialog, so it only closes through agree or
        // refuse. The fragment's own flag, since it sets its dialog's from it after this.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        listView = rootView?.findViewById(R.id.listView)
        title = rootView?.findViewById(R.id.title)
        agree = rootView?.findViewById(R.id.agree)
        refused = rootView?.findViewById(R.id.refused)
        content = rootView?.findViewById(R.id.content)

        var buffer = StringBuilder()
        permissionParam?.agreementList?.let {
            for (key in it.keys) {
                buffer.append(key)
                buffer.append("、")
            }
        }

        val clickList = arrayListOf<ClickItem>()
        permissionParam?.agreementList?.let {
            for (key in it.keys) {
                // Each map key becomes a label paired with its value; a null or non-String value
                // makes the cast throw.
                clickList.add(ClickItem(key, permissionParam?.agreementList?.get(key) as String))
            }
        }

        var builder = SpannableStringBuilder()
        val tip = activity.getString(R.string.ex_1)
        builder.append(tip)
        // 角标的位置
        var record = tip.length
        // Each label gets a span that also covers its trailing separator. For example, with a tip
        // of length 10 and labels of length 4 and 3, the spans cover 10..15 and 15..18, and record
        // ends at 18, where ex_2 is appended.
        for (i in clickList.indices) {
            builder.append(clickList[i].label)
            if (i != clickList.size - 1) {
                builder.append("、")
            }
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The index is read when the link is clicked, so the span's type comes from
                    // the list entry at that position.
                    val type = clickList[i].type
                    if (type != null) {
                        // With no callback registered, clicking an agreement link does nothing.
                        PermissionManager.getInstance().permissionCallBack?.agreementClick(type)
                    }
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The link colour is still applied, but the default underline is turned off.
                    ds.isUnderlineText = false
                }
            }
            val colorSpan = ForegroundColorSpan(Color.parseColor("#2962FF"))
            // A null label throws here.
            val length = clickList[i].label?.length!!

            builder.setSpan(colorSpan, record, if (i != clickList.size - 1) record + length + 1 else record + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(clickableSpan, record, if (i != clickList.size - 1) record + length + 1 else record + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            record += if (i != clickList.size - 1) length + 1 else length
        }
        builder.append(activity.getString(R.string.ex_2))

        // Without LinkMovementMethod, the ClickableSpans would never receive taps.
        content?.movementMethod = LinkMovementMethod.getInstance()
        content?.text = builder

        // The layout's title is only replaced when the param provides one.
        permissionParam?.title?.let {
            title?.text = it
        }
        // Since the dialog can't be cancelled, these two buttons are its only exits, and each
        // reports before dismissing.
        agree?.setOnClickListener {
            PermissionManager.getInstance().permissionCallBack?.succeed()
            dismiss()
        }
        refused?.setOnClickListener {
            PermissionManager.getInstance().permissionCallBack?.fail()
            dismiss()
        }
        initListView()
    }

    private fun initListView() {
        val changeModelList = arrayListOf<ChangeModel>()
        val groupList = arrayListOf<String>()
        // Every entry of each model's key map becomes one ChangeModel. Each non-null title becomes
        // one group, so the two lists' lengths need not match.
        permissionParam?.permissionList?.let {
            for (model in it) {
                model.permissionKey?.let { key ->
                    for (k in key.entries) {
                        changeModelList.add(ChangeModel(k.key, k.value))
                    }
                }
                model.title?.let { groupName ->
                    groupList.add(groupName)
                }
            }
        }
        // The adapter is only attached while the fragment has an activity.
        activity?.let {
            val adapter = MyAdapter(groupList, it, changeModelList)
            listView?.adapter = adapter
        }
    }

}
