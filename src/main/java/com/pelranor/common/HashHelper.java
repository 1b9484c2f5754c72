package com.pelranor.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One-way hash used for the client id (DeviceInfo.generateUniqueId) and for the MAC fallback
 * built from the advertising id (AndroidApi.GetWifiMac).
 */
public class HashHelper {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters; "" when hashing fails.
     */
    public static String hash(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception unused) {
            return "";
        }
    }
}
