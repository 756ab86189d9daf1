/*
 * Decides where the app goes at launch, after preparing shared state. onCreate applies the theme,
 * clears the launcher badge, caches the stored users as JSON in preferences, resets STARTUP_SPLASH
 * and starts fetching the push token. It then routes: a recognised notification goes to its
 * handler screen; otherwise the registration flag and the user count choose between startup, a
 * partial-registration dialog and login. onDestroy empties the app cache directory through the
 * recursive deleteDir.
 */
package za.co.talderex.priviro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashActivity extends AppCompatActivity {
    private final int SPLASH_DISPLAY_LENGTH = 0;

    private static SharedPreferences sharedPreferences;
    /**
     * Points to the latest instance; it is set in onCreate and used by onDestroy to reach the
     * cache directory.
     */
    private static SplashActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w("SPLASH", "Inside splash onCreate()");


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());



        thisActivity = this;

        // Only "LIGHT" selects the light style; any other value, including none, selects dark.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT"))
            setTheme(R.style.AppTheme_Light);
        else
            setTheme(R.style.AppTheme_Dark);

        // Resets the launcher icon badge count to zero on each launch.
        ShortcutBadger.applyCount(this, 0);

        List<za.co.talderex.priviro.types.TypeOfUser> usrMstModelList;
        Log.w("SPLASH", "Getting user count!");
        // The user store is opened with the install ID. A non-empty user list is cached as JSON
        // under "xyr4586" and an empty one removes that key. commit is used so the write completes
        // before the next screen starts.
        String imei = new UniqueInstallID().id(thisActivity);
        boolean blnUserCountGt0;
        UserDataSource ds = new UserDataSource(thisActivity, imei);

        usrMstModelList = ds.getAll();
        if (!usrMstModelList.isEmpty())
            sharedPreferences.edit().putString("xyr4586", GsonHelper.customGson.toJson(usrMstModelList)).commit();
        else
            sharedPreferences.edit().remove("xyr4586").commit();

        // The database is closed right after reading; only the in-memory list is used afterwards.
        ds.close();

        Log.w("SPLASH", "Getting user count! " + usrMstModelList.size() + "; Database closed!");


        boolean registrationSuccessfull = sharedPreferences.getBoolean("REGISTER_OTP_VALID", false);
        blnUserCountGt0 = !usrMstModelList.isEmpty();

        Bundle bundle = new Bundle();

        // Clears the splash flag that SettingsActivity lets the user set.
        sharedPreferences.edit().putBoolean("STARTUP_SPLASH", false).apply();

        Bundle extras = getIntent().getExtras();

        // The push token request runs asynchronously, and routing below does not wait for it. On
        // success the token is stored as FIREBASEID; on failure only a warning is logged and any
        // earlier token stays.
        new Thread(() -> {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("FBC_TOKEN", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        sharedPreferences.edit().putString("FIREBASEID", token).apply();
                        Log.i("FBC_TOKEN", "Firebase token IN SPLASH! : " + token);
                    });
        }).start();

        // A notification launch needs both traceId and a handled notificationType; any other
        // launch uses the routing rules below. The type is compared case-insensitively.
        if (extras != null && extras.containsKey("traceId") && extras.containsKey("notificationType")
                && ("Authorisation".equalsIgnoreCase(extras.getString("notificationType"))
                || "Xero registration request".equalsIgnoreCase(extras.getString("notificationType")))) {
            // The guard above ensures a non-null type that matches, ignoring case, one of the two
            // handled values, so exactly one branch runs. Both branches copy every launch extra
            // forward and finish the splash.
            String notificationType = extras.getString("notificationType");
            //noinspection IfCanBeSwitch
            if (notificationType.equalsIgnoreCase("Authorisation")) {
                Log.e("SPLASH", "Inside authorisation");
                Intent intent = new Intent(thisActivity, TwoFAuthenticateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            } else if (notificationType.equalsIgnoreCase("Xero registration request")) {
                Log.e("SPLASH", "Redirecting to Login screen");
                Intent intent = new Intent(thisActivity, XeroNotificationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(getIntent());
                intent.setAction("za.co.talderex.registerzero");
                startActivity(intent);
                finish();
            }
        } else {
            // No OTP flag and no users goes to StartupActivity. OTP flag set but no users offers
            // to resume registration. At least one user goes to LoginActivity. For example,
            // REGISTER_OTP_VALID true with an empty user table shows the dialog.
            if (!registrationSuccessfull && !blnUserCountGt0) {
                Intent intent = new Intent(SplashActivity.this, StartupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if (!blnUserCountGt0) {
                // The dialog cannot be cancelled, so the user must pick Yes or No.
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ZeroAlertDialogStyleNew)
                        .setCancelable(false)
                        .setMessage(getResources().getString(R.string.REQUEST_PARTIAL_REGISTRATION))
                        .setTitle("Partial registration")
                        .setPositiveButton("Yes", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // Yes resumes registration with the details saved earlier; IDD falls
                            // back to "27" and the other fields to empty strings.
                            Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("za.co.talderex.pairnewcustomer");
                            intent.putExtra("cellNumber", sharedPreferences.getString("CELL_NUMBER", ""))
                                    .putExtra("idNumber", sharedPreferences.getString("ID_NUMBER", ""))
                                    .putExtra("idd", sharedPreferences.getString("IDD", "27"))
                                    .putExtra("preferredName", sharedPreferences.getString("PREFERRED_NAME", ""));
                            startActivity(intent);
                            finish();
                        })
                        .setNegativeButton("No", (dialogInterface, i) -> {

                            dialogInterface.dismiss();
                            // No discards the partial registration: it deletes the user database
                            // file if present and clears every preference before returning to
                            // StartupActivity.
                            String sPath = "data/data/" + SplashActivity.this.getPackageName() + "/databases/usrmtbdb.db";
                            File fDel = new File(sPath);

                            if (fDel.exists()) {
                                fDel.delete();
                            }

                            PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
                            startActivity(new Intent(SplashActivity.this, StartupActivity.class));
                            finish();
                        }).create();
                alertDialog.show();
            } else {

                // SINGLE_TOP with NEW_TASK reuses a login screen already at the top of its task
                // rather than stacking another.
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.w("SPLASH", "Launching login activity");
                if (bundle.containsKey("Title"))
                    intent.putExtra("Title", bundle.getString("Title"));
                if (bundle.containsKey("Body"))
                    intent.putExtra("Body", bundle.getString("Body"));
                if (bundle.containsKey("Sound"))
                    intent.putExtra("Sound", bundle.getString("Sound"));
                if (bundle.containsKey("Icon"))
                    intent.putExtra("Icon", bundle.getString("Icon"));
                if (bundle.containsKey("Color"))
                    intent.putExtra("Color", bundle.getString("Color"));
                if (bundle.containsKey("message"))
                    intent.putExtra("message", bundle.getString("message"));

                startActivity(intent);
                Log.w("SPLASH", "Closing Splash Activity!");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        freeMemory();
        // The cache is cleared through the instance stored in thisActivity.
        deleteCache(thisActivity);
    }

    /**
     * Requests finalization and garbage collection; the runtime may treat these only as hints.
     */
    private void freeMemory()
    {
        Log.w("SPLASH", "FreeMemory()");
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Exceptions raised while clearing are printed and swallowed, so they do not propagate into
     * onDestroy.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Deletes depth-first: children first, then the directory itself. Returns false for null or
     * for a path that is neither file nor directory, and stops at the first child that cannot be
     * deleted, leaving the rest. For example, a cache holding img/a.png deletes a.png, then img,
     * then the cache directory, and returns true.
     */
    public static boolean deleteDir(File dir) {

        if (dir == null)
            return false;

        if (dir.isDirectory()) {
            Log.d("SPLASH", "Is a directory and not null");
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                Log.i("SPLASH", "Iterating through children: " + children[i]);
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    Log.w("SPLASH", "Could not delete - return false");
                    return false;
                }
            }
            return dir.delete();
        } else if (dir.isFile())
            return dir.delete();
        else
            return false;
    }
}
