/*
 * Manages RSA keys in the Android Keystore: it creates a key pair under a caller-chosen alias,
 * reads that pair's public and private keys, stores a server certificate under the fixed alias
 * "becert", and encrypts or decrypts with RSA/ECB/PKCS1Padding. generateSelfSigned must run for an
 * alias before getPublicKey, getPrivateKey or decryptRSAData can find it, and storeCertificate
 * must run before getServerPublicKey. Most methods print caught exceptions and return null or an
 * empty string, while storeCertificate rethrows them as RuntimeException.
 */
package za.co.priviro.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CertKeyPairGenerator {

    /**
     * Used both to create keystore key pairs and, in encryptRSAData, to rebuild a public key from
     * its encoded bytes.
     */
    private static final String ALGORITHM = "RSA";

    public CertKeyPairGenerator() {}

    public static void generateSelfSigned(String alias) {

        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM, "AndroidKeyStore");

            // The keystore binds the key to these purposes, PKCS1 padding and ECB, so the
            // transformation in decryptRSAData must keep the same padding and mode for the private
            // key to be usable there.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setKeySize(2048)
                    .build();

            kpg.initialize(spec);
            // The returned KeyPair is not kept because the keystore persists the pair under the
            // alias, and later calls read it back from there.
            kpg.generateKeyPair();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PublicKey getPublicKey(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before any lookup, and AndroidKeyStore takes no input
            // stream, hence null.
            ks.load(null);

            return ks.getCertificate(alias).getPublicKey();

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public static PrivateKey getPrivateKey(String alias) {
        try {

            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // Keystore entries have no password, so null is passed, and the returned key is a
            // handle that a Cipher can use inside the keystore.
            PrivateKey key = (PrivateKey) ks.getKey(alias, null);
            Log.e("KEYSTORE", String.format("Null? %s", (key == null)));
            return key;

        } catch (CertificateException | KeyStoreException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void storeCertificate(String cert) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // With an empty string the loop is skipped, only the header and footer remain, and
            // parsing then fails and is rethrown.
            if (!cert.isEmpty()) {

                // Split the certificate body into 64-character lines
                for (int i = 0; i < cert.trim().length(); i++) {

                    // A newline goes before each character whose index is a multiple of 64, index
                    // 0 included, so the body starts on its own line; a 130-character body gets
                    // breaks before 0, 64 and 128, giving lines of 64, 64 and 2.
                    if (i % 64 != 0) {
                        stringBuilder.append(cert.trim().substring(i, i + 1));
                    } else {
                        stringBuilder.append("\n").append(cert.trim().substring(i, i + 1));
                    }
                }
            }

            // The leading newline and the header and footer lines frame the wrapped body as
            // PEM-style text for the certificate factory to parse.
            String fullCert = "\n" +
                    "-----BEGIN RSA PUBLIC KEY-----" +
                    stringBuilder.toString()+
                    "\n" +
                    "-----END RSA PUBLIC KEY-----";

            Log.e("CERTIFICATE", fullCert);

            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X509");

            X509Certificate cer2 = (X509Certificate)certFactory
                    .generateCertificate(new ByteArrayInputStream(fullCert.getBytes(StandardCharsets.UTF_8)));


            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            KeyProtection entryPassword = new KeyProtection.Builder(
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256).setRandomizedEncryptionRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS).setUserAuthenticationRequired(false)
                    .build();

            keyStore.load(null);
            // The fixed alias means each call replaces the previously stored server certificate,
            // which getServerPublicKey reads back.
            keyStore.setEntry("becert",new KeyStore.TrustedCertificateEntry(cer2), entryPassword);

        }catch (Exception ex) {
            // Parse or storage failures become unchecked, so callers must catch them rather than
            // test for null.
            throw new RuntimeException(ex);
        }
    }

    public static PublicKey getServerPublicKey() {

        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // Reads the key from the certificate that storeCertificate saved.
            return ks.getCertificate("becert").getPublicKey();

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     *
     * @param plainText Original data required to encrypt
     * @param publicKey encoded public key in Base 64 string
     * @return encrypted Base 64 String
     */
    public static String encryptRSAData(String plainText, String publicKey) {
        String result = "";
        try {

            // java.util.Base64 exists only from API level O (26), so older devices fall back to
            // android.util.Base64; the decoded bytes must be an X.509 SubjectPublicKeyInfo
            // encoding.
            byte[] publicKeyBytes = android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O? Base64.getDecoder().decode(publicKey) :
                    android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);

            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PublicKey publicKeyFromString = keyFactory.generatePublic(publicKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyFromString);
            // The text is encoded in the platform default charset, and with PKCS1 padding a
            // 2048-bit key accepts at most 256 - 11 = 245 bytes; longer input throws and is
            // caught, giving the empty result.
            byte[] data = cipher.doFinal(plainText.getBytes());
            // NO_WRAP keeps the fallback output on one line like the java.util encoder.
            result =  android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O? Base64.getEncoder().encodeToString(data) :
                    android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stays empty when any step fails, so callers must check for "".
        return result;
    }

    /**
     *
     * @param cipherText Encrypted data as a byte[]
     * @param keyAlias The name of the private key in the key Store
     * @return byte[] of decoded data. Convert to string if necessary
     */
    public static byte[] decryptRSAData(byte[] cipherText, String keyAlias) {

        try {

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The alias must name a pair made by generateSelfSigned, whose PKCS1 padding matches
            // this transformation.
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(keyAlias));
            byte[] data = cipher.doFinal(cipherText);
            String decrypted = new String(data);
            // Raw plaintext bytes are returned; the caller picks the charset.
            return data;

        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                 BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Null signals a failed decryption, such as a wrong key or corrupted ciphertext.
        return null;
    }
}
