/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.drarovo.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5util {
    public static String MD5(String string) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // ISO-8859-1 encodes one byte per char, so string.length() equals the byte count and the
        // whole encoded string is hashed.
        messageDigest.update(string.getBytes(StandardCharsets.ISO_8859_1),
                0, string.length());
        byte[] mdbytes = messageDigest.digest();

        return convertedToHex(mdbytes);
    }

    private static String convertedToHex(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The byte is promoted to int before shifting, and masking with 0x0F keeps the nibble
            // within 0 to 15, even for negative bytes.
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int twoHalfBytes = 0;
            // The loop runs exactly twice, high nibble first and then low nibble, so byte 0xA3
            // appends 'a' then '3'.
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    buffer.append((char) ('0' + halfOfByte));
                else
                    buffer.append((char) ('a' + (halfOfByte - 10)));
                halfOfByte = data[i] & 0x0F;
            } while (twoHalfBytes++ < 1);
        }
        return buffer.toString();
    }

}
