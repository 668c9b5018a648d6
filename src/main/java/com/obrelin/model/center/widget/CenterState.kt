package com.obrelin.model.center.widget

import com.obrelin.model.center.widget.floatview.FloatBallView

/**
 * Holds the center's shared state: the float ball on screen and the game's pending bind-e-mail
 * callback.
 */
class CenterState {
    object Shared {
        private var floatView: FloatBallView? = null
        private var bindCallback: ((Boolean) -> Unit)? = null

        fun getFloatView() = floatView

        fun setFloatView(view: FloatBallView?) {
            floatView = view
        }

        fun setBindCallback(call: (Boolean) -> Unit) {
            bindCallback = call
        }

        /** Hands the pending bind-e-mail callback over once. */
        fun take() = bindCallback.also { bindCallback = null }
    }
}
