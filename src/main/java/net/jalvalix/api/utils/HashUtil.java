/*
 * Small helpers that compute a SHA-1 digest from a stream and render byte arrays as lowercase
 * hexadecimal text.
 */
package net.jalvalix.api.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Represents a convenience helper class for hashes.
 *
 */
public final class HashUtil {

	/**
	 * Each byte becomes two lowercase hex characters, high nibble first; for example, byte 0x3C
	 * gives "3c". The do-while runs exactly twice per byte.
	 */
	public static String convertToHex(byte[] data) {
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) {
	        int halfbyte = (data[i] >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do {
	            if ((0 <= halfbyte) && (halfbyte <= 9))
	                buf.append((char) ('0' + halfbyte));
	            else
	                buf.append((char) ('a' + (halfbyte - 10)));
	            halfbyte = data[i] & 0x0F;
	        } while(two_halfs++ < 1);
	    }
	    return buf.toString();
	}
	
	public static byte[] sha1(InputStream is) throws IOException, NoSuchAlgorithmException {
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		byte[] buffer = new byte[8192];
		// Reads 8192-byte chunks until read returns 0 or -1, then digests; the stream is not
		// closed here.
		for (int read; (read = is.read(buffer)) > 0; ) {
			sha.update(buffer, 0, read);
		}
		return sha.digest();
	}
	
}
