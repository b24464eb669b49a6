/*
 * Formats raw bytes as readable hex for logs and display.
 */
package com.valdelix.baselibrary.utils;

public class ObjectUtils {

    /**
     * Two upper-case hex digits a byte, separated by spaces: "66 3E 00".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // b & 0xFF turns a negative byte such as -1 into 255, printed as FF.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
