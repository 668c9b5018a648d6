package com.obrelin.login.business.bean

/**
 * A picture code: the key to send back with the answer and the picture (Base64 PNG).
 */
class ImageCode {
    var key: String? = null
    var image: String? = null
}
