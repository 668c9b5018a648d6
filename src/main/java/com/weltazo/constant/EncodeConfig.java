package com.weltazo.constant;

/**
 * How the sync payload is encoded (0 plain JSON, 1 Base64, 2 AES then Base64; Gamer.setEncode),
 * and the server clock's offset from the local one (/server/config).
 */
public class EncodeConfig {
    public static int encoding = 1;
    public static long serverTimeOffset = 0;
}
