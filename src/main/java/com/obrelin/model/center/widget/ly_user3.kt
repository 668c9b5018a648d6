package com.obrelin.model.center.widget

import com.obrelin.model.center.widget.floatview.ly_user4

/**
 * Holds the center's shared state: the float ball on screen and the game's pending bind-e-mail
 * callback.
 */
class ly_user3 {
    object ly_user2 {
        private var floatView: ly_user4? = null
        private var bindCallback: ((Boolean) -> Unit)? = null

        fun ly_user3() = floatView

        fun ly_user2(view: ly_user4?) {
            floatView = view
        }

        fun ly_user2(call: (Boolean) -> Unit) {
            bindCallback = call
        }

        /** Hands the pending bind-e-mail callback over once. */
        fun take() = bindCallback.also { bindCallback = null }
    }
}
