/*
 * Small encoding and crypto helpers: HMAC-SHA256 as lowercase hex, AES/CBC/PKCS5 encryption with
 * the key and IV from CryptoKeys returned as unwrapped Base64, and UTF-8 text to Base64. Errors
 * are caught and turned into an empty string instead of being thrown.
 */
package com.weltazo.tool;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    public static String hmacSha256(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // getBytes() without a charset uses the platform default for both key and data.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            mac.init(secretKeySpec);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            return toHex(rawHmac);
        } catch (Exception e) {
            e.printStackTrace();
            Logd.e("SHA256Utils", "Error HmacSHA256" + " ===========" + e.getMessage());
        }
        return "";
    }

    public  static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


     public static String aesEncrypt(String text) {
        try {
            byte[] keyBytes =  CryptoKeys.getSecretKey().getBytes(Charset.forName("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES needs a 16, 24 or 32 byte key and a 16 byte IV; other lengths make init throw,
            // and the method then returns an empty string.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(CryptoKeys.getIv().getBytes()));
            byte[] encryptedText = cipher.doFinal(text.getBytes());
            return Base64.encodeToString(encryptedText, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (byte b : buf) {
            // Masking with 0xff maps a negative byte into 0 to 255, so byte -1 prints as ff rather
            // than ffffffff.
            String h = Integer.toHexString(b & 0xff);
            // A one-digit result gets a leading zero so every byte takes two characters, e.g. 10
            // becomes 0a.
            if (h.length() == 1) {
                result.append("0");
            }
            result.append(h);
        }
        return result.toString();
    }

    public static String encodeBase64(String src){
        try {
            byte[] bytes = src.getBytes(Charset.forName("UTF-8"));
            return toBase64(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            Logd.e("encodeBASE64", "excetopn------>" + e.getMessage());
            return "";
        }
    }

}
