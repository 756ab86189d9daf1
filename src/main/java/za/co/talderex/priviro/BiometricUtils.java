package za.co.talderex.priviro;

import android.content.Context;

import androidx.biometric.BiometricManager;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;

/**
 * What biometric login the device can offer, as the login and settings screens ask it.
 */
public class BiometricUtils {

    /**
     * True when strong biometrics (fingerprint or face) can be used now: hardware present and
     * enrolled.
     */
    public static boolean isBiometricAuthSupported(Context context) {
        return canAuthenticate(context, BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * True when at least weak biometrics can be used now.
     */
    public static boolean isWeakHardwareSupported(Context context) {
        return canAuthenticate(context, BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * "Supported" when strong biometrics can be used, "NotEnrolled" when the hardware is there
     * but nothing is enrolled, otherwise "NotSupported".
     */
    public static String isStrongHardwareSupported(Context context) {
        switch (canAuthenticate(context, BIOMETRIC_STRONG)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return "Supported";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "NotEnrolled";
            default:
                return "NotSupported";
        }
    }

    /**
     * "Strong" or "Weak" for the best biometrics the hardware offers, enrolled or not; "Can't
     * happen" when biometric login is not possible on this device.
     */
    public static String whichBiometricAuthSupported(Context context) {
        if (hasHardware(context, BIOMETRIC_STRONG)) {
            return "Strong";
        }
        if (hasHardware(context, BIOMETRIC_WEAK)) {
            return "Weak";
        }
        return "Can't happen";
    }

    private static boolean hasHardware(Context context, int authenticators) {
        int result = canAuthenticate(context, authenticators);
        return result == BiometricManager.BIOMETRIC_SUCCESS || result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    private static int canAuthenticate(Context context, int authenticators) {
        return BiometricManager.from(context).canAuthenticate(authenticators);
    }
}
