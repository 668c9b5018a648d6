/*
 * Saves the game-time reply and its tips and passes them on; on failure it shows the error, clears
 * the login state and reports login failure code 18302.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.gameTime
import com.talletra.sdk.common.ex.tips
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.utils.Utils
import org.json.JSONObject

/*
    start exec game timer calc after quest event gameTime
 */
class GameTimeCallback(val tag: String): HttpCallback {
    override fun onSuccess(result: String) {
        gameTime=result
        val json=JSONObject(result)
        tips=json.optInt("tips")
        handleGameTime(gameTime!!, tag)
    }

    override fun onFail(throwable: Throwable) {
        val holder = LoginCore.instance
        val activity = holder.activity
        // Stays empty when there is no activity, so loginFail then gets an empty message; with an
        // activity but a null message it becomes the text "null".
        var msg =""
        activity?.run {
            msg=throwable.message.toString()
            throwable.message?.let { Utils.showToast(this, it) }
        }
        //reset login status
        holder.resetLoginState()
        val callback = holder.callback
        callback?.loginFail(18302, msg)
    }


}
