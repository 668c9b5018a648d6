package com.obrelin.model.center.adapter

/**
 * After a phone is bound from the grid's header, asks the grid for a fresh bind state.
 */
class PhoneBindListener(private val adapter: CenterAdapter) : () -> Unit {
    override fun invoke() {
        adapter.listener?.invoke()
    }
}

/**
 * After an e-mail is bound from the grid's header, asks the grid for a fresh bind state.
 */
class EmailBindListener(private val adapter: CenterAdapter) : () -> Unit {
    override fun invoke() {
        adapter.listener?.invoke()
    }
}
