/*
 * Encrypts a PIN with a fingerprint-bound AES key from the Android keystore and stores the result
 * in the default shared preferences. savePassword gets or creates the key through getKey,
 * initialises an AES/GCM cipher with it and hands that cipher to the fingerprint sensor. Only
 * after a finger is accepted does the unlocked cipher encrypt the PIN. The ciphertext and the
 * cipher's IV are then written together, and the caller learns the outcome through Callback.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Keeps the login PIN behind the fingerprint. The PIN is encrypted with a keystore key that
 * needs a fingerprint to be used; the encrypted PIN and its IV are stored in the preferences.
 */
public class FingerPrintAuthHelper {

    /**
     * The keystore alias and the preference key share a string but live in separate stores, so
     * they do not collide.
     */
    private static final String KEY_ALIAS = "fingerprint_pin";
    private static final String PREF_PIN = "fingerprint_pin";
    private static final String PREF_IV = "fingerprint_pin_iv";

    private final FingerprintManager fingerprintManager;
    private final SharedPreferences sharedPreferences;

    public interface Callback {
        void onSuccess(String result);

        void onFailure(String message);

        void onHelp(int helpCode, String helpString);
    }

    public FingerPrintAuthHelper(Context context) {
        // getSystemService gives null when the device has no fingerprint service, which
        // savePassword checks before anything else.
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Asks for a fingerprint; once one is accepted, stores the password encrypted and passes the
     * encrypted text (Base64) to onSuccess. Errors and rejected fingers go to onFailure, hints
     * from the sensor to onHelp.
     */
    public void savePassword(String password, CancellationSignal cancellationSignal, Callback callback) {
        if (fingerprintManager == null) {
            callback.onFailure("No fingerprint hardware");
            return;
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The cipher must be initialised before authenticate because the CryptoObject has to
            // carry a ready cipher. A key invalidated by a new fingerprint enrolment fails here
            // with a GeneralSecurityException and goes to onFailure.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
        } catch (GeneralSecurityException | IOException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        // A null handler makes the callbacks arrive on the main thread. onAuthenticationFailed
        // does not end the session, so the sensor keeps listening after a rejected finger.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        try {
                            // This is the cipher passed in, now usable because the key needs user
                            // authentication for each use; encrypting with it before this point
                            // would fail.
                            Cipher unlocked = result.getCryptoObject().getCipher();
                            String encrypted = Base64.encodeToString(unlocked.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                            // GCM picked a fresh IV at init, so the IV is stored beside the
                            // ciphertext, since decrypting needs both; NO_WRAP keeps each one a
                            // single-line string.
                            sharedPreferences.edit().putString(PREF_PIN, encrypted)
                                    .putString(PREF_IV, Base64.encodeToString(unlocked.getIV(), Base64.NO_WRAP)).apply();
                            callback.onSuccess(encrypted);
                        } catch (GeneralSecurityException e) {
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onFailure(errString.toString());
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onHelp(helpCode, helpString.toString());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onFailure("Fingerprint not recognised");
                    }
                }, null);
    }

    private SecretKey getKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            // An existing key is reused, so every stored PIN is encrypted under the same key.
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // Because user authentication is required and no validity period is set, each encryption
        // or decryption needs its own fingerprint, which is why savePassword goes through the
        // sensor.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .build());
        return keyGenerator.generateKey();
    }
}
