package com.obrelin.model.center

import android.app.Activity
import com.game.host.GameHost
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun opens() {
        val server = StandInServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseConstance.activity = activity
        DSCenterManager.instance.showUserCenter()
        GameHost.settle()
        println(GameHost.screen(activity))
        val top = DialogManager.currentDialog()
        println("top=" + top)
        val rv = (top as android.app.DialogFragment).dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.ds_center_main_rv)
        println("rvattr=" + com.obrelin.base.utils.FormatUtils.getAttrId(rv.context, R.attr.ds_sdk_show_text_color) + " " + com.obrelin.base.utils.FormatUtils.getAttrId(rv.context, R.attr.ds_sdk_center_safe))
        println("cells=" + (rv.adapter as com.obrelin.model.center.adapter.CenterAdapter).mData)
        println("attr=" + com.obrelin.base.utils.FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_safe) + " " + R.drawable.ds_center_ic_safe)
        server.stop()
    }
}
