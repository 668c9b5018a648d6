package ly_login_coreCore3

import android.util.Log

/** The SDK's log of errors it keeps from its callers. */
class ErrorLog {
    companion object {
        fun log(e: Exception) {
            Log.e("CHANNEL_TAG", e.toString(), e)
        }
    }
}
