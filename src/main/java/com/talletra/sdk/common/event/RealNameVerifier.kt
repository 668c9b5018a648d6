package com.talletra.sdk.common.event

import android.os.Handler
import com.talletra.sdk.common.ex.URL_VERIFY
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.net.HttpClient
import com.obrelin.base.ui.LyProgressDialog
import java.util.Timer

/**
 * questCount counts requests in the current verify round; VerifyResultCallback reads it to cap
 * retries.
 */
class RealNameVerifier : EventListener {
    var questCount = 0
    var timer: Timer? = null
    var progressDialog: LyProgressDialog? = null

    private var handler: Handler? = null

    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_QUEST_REAL_NAME") {
            // Without a session no request is sent.
            session?.let {
                val params = HashMap<String, String>()
                params["session"] = it
                // Only targeted events count toward questCount and show progress; untargeted ones
                // still send the request.
                eventModel.target?.let {
                    //show progress before first quest
                    if (questCount == 0) {

                        // One 10 s watchdog per round cancels the dialog and resets the count if
                        // no result closes the round; a round that ended early with a result left
                        // its watchdog posted, so it is removed and the new round arms its own.
                        handler?.removeCallbacksAndMessages(null)
                        //10s cancel progress dialog
                        handler = Handler()
                        handler!!.postDelayed({
                            progressDialog?.cancel()
                            progressDialog = null
                            questCount = 0
                            handler = null
                        }, 10000)

                        if (progressDialog == null) {
                            progressDialog = LyProgressDialog(LoginCore.instance.activity)
                        }

                        progressDialog?.run {
                            if (!isShowing) {
                                show()
                            }
                        }
                    }
                    questCount++
                }
                // Passing this verifier lets every retry of the round share the dialog, timer and
                // count.
                HttpClient.instance.doGet(
                    URL_VERIFY,
                    params,
                    VerifyResultCallback(eventModel, this)
                )
            }
        }
    }

}
