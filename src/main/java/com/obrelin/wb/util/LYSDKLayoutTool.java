package com.obrelin.wb.util;

import android.app.Activity;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The codec of the account server's replies and of the saved login history. A reply's body
 * travels as res = Base64 of its UTF-8 bytes XOR-ed with the key the server handed out at
 * /keys/v3 (the key repeated over the bytes), with len = the body's length in bytes; the history
 * is stored in the same form, without a length.
 */
public final class LYSDKLayoutTool {
    private static byte[] key = new byte[0];

    private LYSDKLayoutTool() {
    }

    /**
     * Forgets the key: each init fetches it again.
     */
    public static void m() {
        key = new byte[0];
    }

    /**
     * Installs the key sent by /keys/v3; false when there is none or it is not as long as the
     * server says.
     */
    public static boolean a(Activity context, byte[] bytes, int len) {
        if (bytes == null || bytes.length == 0 || bytes.length != len) {
            return false;
        }
        key = bytes.clone();
        return true;
    }

    /**
     * Opens res. len > 0 is the length the body must have; 0 (the saved history) takes all of it.
     * Null when res can't be opened.
     */
    public static String d(String res, int len) {
        try {
            byte[] bytes = xor(Base64.decode(res, Base64.NO_WRAP));
            if (len > 0 && bytes.length != len) {
                return null;
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Encodes bytes the way d opens them.
     */
    public static String e(byte[] plain) {
        return Base64.encodeToString(xor(plain), Base64.NO_WRAP);
    }

    private static byte[] xor(byte[] bytes) {
        byte[] out = bytes.clone();
        for (int i = 0; key.length > 0 && i < out.length; i++) {
            out[i] ^= key[i % key.length];
        }
        return out;
    }
}
