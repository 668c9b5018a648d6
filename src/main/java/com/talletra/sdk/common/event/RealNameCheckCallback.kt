/*
 * Handles the reply of the real-name check made during login, using eventModel.target (the
 * real-name dialog, if any) and the shared LoginCore holder. Code 0 closes the dialog and either
 * requests game time or reports login success. Codes 700002 and 700003 report a logout caused by a
 * login elsewhere. Every other code reports login success first, then either asks again for
 * real-name verification (500204) or shows a failure toast. Nothing happens at all when the target
 * is null.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.R
import com.talletra.sdk.common.ex.durationLimitLevel
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.ui.RealNameDialog
import com.talletra.sdk.common.utils.Utils
import org.json.JSONObject

/*
    handles the real name verify result for the logged in account
 */
class RealNameCheckCallback(val eventModel: EventModel, val account: String): HttpCallback {

    override fun onSuccess(result: String) {
        val json = JSONObject(result)
        val code = json.optInt("code")
        val data = json.optJSONObject("data")
        // Null when "data" is missing, which sends code 0 down the login-success branch below.
        val status=data?.optInt("addictionStatus")
        val realNameDialog = eventModel.target

        if (realNameDialog is RealNameDialog) {
            realNameDialog.setVerifying(true)
        }

        if (realNameDialog!=null) {
            if (code ==0){
                if (realNameDialog is RealNameDialog) {
                    realNameDialog.dismiss()
                }
                // If this level is null, code 0 only dismisses the dialog, and neither game time
                // nor login success follows.
                val durationLimitLevel=durationLimitLevel
                if (durationLimitLevel!=null){
                    // Example: level 1 and status 0 request game time; level 0, or any other or
                    // missing status, reports login success at once.
                    if (durationLimitLevel.toInt()!=0 && status!=null && status==0){
                        EventBus.post(EventModel("EVENT_QUEST_GAME_TIME"))
                    }else{
                        val holder = LoginCore.instance
                        val callback = holder.callback
                        callback?.loginSuccess(account, holder.loginTag, holder.saveTag)
                    }
                }
            }else if (code==700002 || code==700003){
                val callback = LoginCore.instance.callback
                callback?.logoutSucceed(LyType.IN_ANOTHER_PLACE_LOGIN)
            }else{
                val holder = LoginCore.instance
                val callback = holder.callback
                callback?.loginSuccess(account, holder.loginTag, holder.saveTag)
                if (code==500204){
                    // Empty params and the same dialog as target, so RealNameVerifier opens a new
                    // verify round against that dialog.
                    EventBus.post(EventModel("EVENT_QUEST_REAL_NAME", HashMap(),realNameDialog))
                }else{
                    val activity = holder.activity
                    activity?.run {
                        val msg = getString(R.string.verify_failed)
                        Utils.showToast(activity, msg)
                    }
                }
            }
        }
    }

    /**
     * Only shows the error text; unlike GameTimeCallback, it leaves the login state and the
     * callback untouched.
     */
    override fun onFail(throwable: Throwable) {
        throwable.run {
            val activity = LoginCore.instance.activity
            activity?.run {
                message?.let { Utils.showToast(this, it) }
            }
        }
    }
}
