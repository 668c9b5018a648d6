package com.obrelin.base.bean

/**
 * The envelope of every account-server reply: res is the encoded body, len the byte length of the
 * body it decodes to (LYSDKLayoutTool.d opens it).
 */
class BaseEncryption(val len: String?, val res: String?) {
    override fun toString() = "BaseEncryption(len=$len, res=$res)"
}
