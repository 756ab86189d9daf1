/*
 * Converts between hex text and characters or bytes: each pair of hex digits becomes one
 * character, and each byte becomes two uppercase hex digits.
 */
package za.co.torbeto.phoenix.common.global.util;

public class HexUtil {
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String convertHexToAsciiString(String hexAsciiString) {
        StringBuilder output = new StringBuilder();
        StringBuilder decimal = new StringBuilder();
        // Reads two digits at a time, so an odd trailing digit is skipped: "414" yields one
        // character. A non-hex pair throws NumberFormatException.
        for (int i = 0; i < hexAsciiString.length() - 1; i += 2) {
            String str = hexAsciiString.substring(i, i + 2);
            int num = Integer.parseInt(str, 16);
            output.append((char) num); // Get Ascii
            decimal.append(num);
        }
        return output.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps negative bytes in 0 to 255 for table indexing: -1 becomes
            // 255, written "FF".
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String byteToHex(byte b) {
        return bytesToHex(new byte[]{b});
    }
}
