package ly_login_coreCore3

import android.util.Log

/** The SDK's log of errors it keeps from its callers. */
class ly_login_coreCore3_2 {
    companion object sydaTec {
        fun ly_login_coreCore3(e: Exception) {
            Log.e("CHANNEL_TAG", e.toString(), e)
        }
    }
}
