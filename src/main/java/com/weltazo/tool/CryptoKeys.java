package com.weltazo.tool;

/**
 * The AES key and IV of the sync payload (encoding 2), made from the pieces in CodeConstants and
 * CodeFormats. The ingest server decodes with the same two values.
 */
public class CryptoKeys {
    /** 16 bytes: AES-128. */
    public static String getSecretKey() {
        return (CodeConstants.getCodeB() + CodeFormats.getXorString() + getIv()).substring(0, 16);
    }

    /** 16 bytes. */
    public static String getIv() {
        return CodeConstants.getCodeA() + "0304" + CodeFormats.getPaddedNumbers();
    }
}
