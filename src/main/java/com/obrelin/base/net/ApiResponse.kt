package com.obrelin.base.net

/**
 * A server answer as the screens see it: code 200 is success, message the server's text, data
 * the parsed body.
 */
open class ApiResponse<T> {
    var code: Int? = null
    var message: String? = null
    var data: T? = null

    val isSuccess get() = code == 200
}

class ApiSuccessResponse<T>(data: T?) : ApiResponse<T>() {
    init {
        this.code = 200
        this.data = data
    }
}

class ApiFailedResponse<T>(code: Int?, message: String?) : ApiResponse<T>() {
    init {
        this.code = code
        this.message = message
    }
}

/**
 * A reply the server sends as plain JSON, outside the {len, res} envelope (/server/ts).
 */
class ApiResponseAuxiliary<T> {
    var errno: Int? = null
    var errinfo: String? = null
    var data: T? = null
}

/**
 * Runs onSuccess with the data of a success, onFailed with the code and message of a failure.
 */
suspend fun <T> ApiResponse<T>.decomposition(
    onFailed: (suspend (Int?, String?) -> Unit)? = null,
    onSuccess: (suspend (T?) -> Unit)? = null
) {
    if (this is ApiSuccessResponse) onSuccess?.invoke(data) else onFailed?.invoke(code, message)
}
