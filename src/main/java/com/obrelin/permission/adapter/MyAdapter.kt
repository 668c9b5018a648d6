/*
 * Builds a two-line view for each ChangeModel in list, a bold title over its value. The row count
 * follows list alone, and groupList only supplies titles by position.
 */
package com.obrelin.permission.adapter

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.obrelin.permission.model.ChangeModel

/**
 * The permission rows: the group title at the same position (when there is one) above the
 * description.
 */
class MyAdapter(
    private val groupList: ArrayList<String>,
    private val context: Activity,
    private val list: ArrayList<ChangeModel>
) : BaseAdapter() {

    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Builds a new row on every call and ignores convertView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        // Padding is in raw pixels, 12 above and 12 below.
        row.setPadding(0, 12, 0, 12)
        val title = TextView(context)
        title.setTypeface(null, Typeface.BOLD)
        // Past groupList's end the row's key is used, e.g. 2 group titles for 3 rows gives row 2
        // its key.
        title.text = groupList.getOrNull(position) ?: list[position].key
        val desc = TextView(context)
        desc.text = list[position].value
        row.addView(title)
        row.addView(desc)
        return row
    }
}
