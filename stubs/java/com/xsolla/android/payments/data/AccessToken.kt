/* Stand-in for Xsolla's payments library (not served here): the pay-station access token. */
package com.xsolla.android.payments.data

class AccessToken(val token: String)
