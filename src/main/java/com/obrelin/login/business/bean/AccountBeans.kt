package com.obrelin.login.business.bean

/*
 * Replies whose content no screen reads; each is parsed so that its call can tell success.
 */

/** Real-name check or query (/nppa/authentication/...). */
class RealName

/** A registration, or a login that made its account: its tokens, as UserAuth's. */
class Register {
    var access_token: String = ""
    var app_session: String = ""
}

/** The cancellation state of an account. */
class AccountCancel

/** A quick guest registration. */
class CheckGuest

/** A play-time sync. */
class SyncTimeModel

/** The idle report. */
class LYReportModel
