package com.obrelin.payframework.ex

/**
 * The overseas order server, which takes orders and receipts of a logged-in session; the setting
 * sdk.server.base replaces its scheme and host.
 */
val FOREIGN_BASE_URL: String
    get() = System.getProperty("sdk.server.base")?.let { "$it/unionchannel" }
        ?: "https://openapi.gamesdk.example/unionchannel"

/** The pay server, which takes orders and receipts without a session. */
val PAY_BASE_URL: String
    get() = System.getProperty("sdk.server.base")?.let { "$it/pay" } ?: "https://pay.gamesdk.example/pay"
