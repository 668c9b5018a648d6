package com.obrelin.model.center

/**
 * The confirm button of the "hide the float ball?" prompt: hides the ball.
 */
class ShowFloatRightListener(private val manager: DSCenterManager) : () -> Unit {
    override fun invoke() {
        manager.hideFloat()
    }
}
