/*
 * Turns raw bytes into upper-case hex text; negative bytes print as unsigned, so {0x01, (byte)
 * 0xAB} gives "01AB".
 */
package com.ixvavo.desktopcar1;

public class FormatUtil {

    /**
     * 字节数组转十六进制字符串，每个字节两位，例如 "FF" 的字节 0x46 0x46 得到 "4646"。
     * null 或空数组得到空字符串。
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // %02X on a Byte pads to two digits and adds 256 to negative values, so (byte)
                // 0xAB prints "AB", not a sign-extended value.
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
