package net.garrimex.core.net.http.client;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import okio.Buffer;

/**
 * Checks and reads of requests and responses for the log; nothing here consumes a response body.
 */
public class HttpHelper {
    private static final long MAX_LOGGED = 1024 * 1024;

    public static boolean isResponseOk(Response response) {
        return response.isSuccessful();
    }

    /** A request whose method needs a body has one. */
    public static boolean isRequestOk(Request request) {
        return !HttpMethod.requiresRequestBody(request.method()) || request.body() != null;
    }

    public static boolean isResponseBodyOk(Response response) {
        try {
            return response.peekBody(1).contentLength() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] requestBodyBytes(Request request) throws IOException {
        Buffer buffer = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(buffer);
        }
        return buffer.readByteArray();
    }

    /** Up to 1 MB of the body, read without consuming it. */
    public static String responseBodyString(Response response) throws IOException {
        return response.peekBody(MAX_LOGGED).string();
    }
}
