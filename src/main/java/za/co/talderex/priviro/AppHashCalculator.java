package za.co.talderex.priviro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes the app hash that the SMS Retriever API matches in incoming OTP messages. For each
 * certificate the package is signed with, the hash is the first 11 Base64 characters of the
 * SHA-256 digest of "package-name certificate-hex".
 */
public class AppHashCalculator {

    private static final String TAG = "APP_HASH";
    private static final int HASH_LENGTH = 11;

    private final Context context;

    public AppHashCalculator(Context context) {
        this.context = context;
    }

    /**
     * One hash per signing certificate; empty when the package shows none.
     */
    public List<String> getAppSignatures() {
        List<String> hashes = new ArrayList<>();
        String packageName = context.getPackageName();
        try {
            Signature[] signatures;
            PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
                signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : info.signatures;
            } else {
                signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures != null) {
                for (Signature signature : signatures) {
                    hashes.add(hash(packageName + " " + signature.toCharsString()));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "Unable to compute the app hash", e);
        }
        return hashes;
    }

    private static String hash(String appInfo) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(appInfo.getBytes(StandardCharsets.UTF_8));
        // 9 bytes encode to 12 Base64 characters, of which the first 11 form the hash.
        String encoded = Base64.encodeToString(Arrays.copyOf(digest, 9), Base64.NO_PADDING | Base64.NO_WRAP);
        return encoded.substring(0, HASH_LENGTH);
    }
}
