/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key built from the SHA-256 digest of
 * a salt prefixed to a shared secret, with data and IVs passed as hex strings. Constructing an
 * instance generates a random IV and stores its hex form in a static field shared by all
 * instances, read with getivS. Callers pass a hex IV to encrypt and must pass the same one to
 * decrypt. Because the cipher adds no padding, encrypt pads input with spaces to a 16-byte
 * multiple, and decrypt returns the raw bytes, spaces included.
 */
package za.co.talderex.priviro;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptingHelper {

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private static String ivS="";
    private static String sharedSecret = "REPLACE_WITH_SHARED_SECRET";
    private static String salt = "REPLACE_WITH_SALT";

    /**
     * Each construction replaces the shared IV; if generation fails, the stack trace is printed
     * and the previous value is kept.
     */
    public CryptingHelper(){

        try {

            generateIV();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static String getivS() {
        return ivS;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so 0xAF gives "AF". Masking
     * with 0xFF maps negative bytes into 0 to 255.
     */
    public static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {

            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Returns null for null or for a string shorter than two characters. An odd trailing character
     * is ignored, so "0a1" yields one byte 0x0A, and non-hex digits make parseInt throw.
     */
    public static byte[] hexToBytes(String str) {
        if (str==null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i=0; i<len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
            }
            return buffer;
        }
    }

    /**
     * Adds spaces until the UTF-8 length is a multiple of 16, one byte per space. "hello" (5
     * bytes) gains 11, while an exact multiple gains a full 16, so 16 bytes become 32.
     */
    private static String padString(String source) {

        char paddingChar = ' ';
        int size = 16;
        int x = source.getBytes(StandardCharsets.UTF_8).length % size;
        int padLength = size - x;

        for (int i = 0; i < padLength; i++){

            source += paddingChar;
        }

        return source;
    }

    public static byte[] sha256(String string, String salt) {

        try{

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt is prepended to the input, and the raw 32-byte digest becomes the AES key.
            byte[] bytes = digest.digest((salt+string).getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {

                String hex = Integer.toHexString(0xff & bytes[i]);

                if(hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

            return bytes;

        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    private static void generateIV() throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {

        // The cipher is initialised only to read its block size, 16 bytes for AES, which sets the
        // IV length.
        Cipher aCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec Key = new SecretKeySpec(sha256(sharedSecret,salt), "AES");

        aCipher.init(Cipher.ENCRYPT_MODE, Key);

        byte[] iV = new byte[aCipher.getBlockSize()];
        SecureRandom random = new SecureRandom();

        random.nextBytes(iV);
        IvParameterSpec spec = new IvParameterSpec(iV);

        byte[] bytes = spec.getIV();

        ivS = bytesToHex(bytes);
    }

    public String encrypt(String value, String iv)  throws Exception {

        String encrypted="";

        Cipher aCipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivP = new IvParameterSpec(hexToBytes(iv));
        SecretKeySpec Key = new SecretKeySpec(sha256(sharedSecret, salt), "AES");

        if (value== null || value.length()==0) {

            throw new Exception("Empty string");
        }

        try {

            aCipher.init(Cipher.ENCRYPT_MODE, Key, ivP);

            //encrypt
            byte[] encB = aCipher.doFinal(padString(value).getBytes(StandardCharsets.UTF_8));

            encrypted = bytesToHex(encB);

        } catch(Exception e) {

            // Any failure is rethrown as a plain Exception that keeps only the original message,
            // prefixed with "[encrypt]".
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return encrypted;
    }

    public byte[] decrypt(String value, String iv) throws Exception {

        Cipher aCipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivP = new IvParameterSpec(hexToBytes(iv));
        SecretKeySpec skeySpec = new SecretKeySpec(sha256(sharedSecret, salt), "AES");

        if (value == null || value.length()==0) {

            throw new Exception("Empty string");
        }

        try {

            aCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivP);

            //decrypt
            return aCipher.doFinal(hexToBytes(value));

        } catch (Exception e) {

            throw new Exception("[decrypt] " + e.getMessage());
        }
    }
}
