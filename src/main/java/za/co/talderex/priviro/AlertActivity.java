/*
 * Shows one themed alert dialog over a transparent window, built from the launching intent's
 * "Title" and "Message" extras. The intent's action decides the icon and what the OK button does
 * before the activity finishes. "DownloadApp" shows an amber exclamation and starts
 * LocationService, the failed-FICA transfer action opens FICADocsActivity with the caller's
 * details, and the other listed actions only close. Without both extras, no dialog is built.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

public class AlertActivity extends Activity
{
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder alb;

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Any theme value other than "LIGHT" uses the dark dialog style.
        String theme = this.sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT"))
        {
            alb = new AlertDialog.Builder(this, R.style.AlertDialogStyle_Light);
        }
        else
        {
            alb = new AlertDialog.Builder(this, R.style.AlertDialogStyle_Dark);
        }

        final Intent intent = this.getIntent();

        // The green check mark is the default; only the "DownloadApp" action, compared ignoring
        // case, switches to the amber exclamation icon.
        int drawable = R.drawable.green_check_mark;

        if (intent != null)
        {
            if (intent.getAction().equalsIgnoreCase("DownloadApp"))
            {
                drawable = R.drawable.ic_exclamation_amber;
            }
        }

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (intent.hasExtra("Title")
                && intent.hasExtra("Message"))
        {
            alb.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent returnIntent = new Intent();

                    if (intent != null)
                    {
                        if (intent.getAction().equalsIgnoreCase("DownloadApp"))
                        {
                            Intent startLocation = new Intent(AlertActivity.this, LocationService.class);
                            // This extra tells LocationService that the start came from the
                            // download alert's OK button.
                            startLocation.putExtra("DOWNLOAD", "OK_FROM_DOWNLOAD");

                            startService(startLocation);
                        }
                        else if (intent.getAction().equalsIgnoreCase("za.co.talderex.transferfailedfica"))
                        {
                            Intent naveateTo = new Intent(AlertActivity.this, FICADocsActivity.class);
                            naveateTo.setAction("za.co.talderex.fromtransfers");
                            // Forwards the caller's ids, token and phone; "userIDD" arrives as a
                            // string and is converted with Integer.valueOf, so it must hold a
                            // parsable number.
                            naveateTo.putExtra("userID", intent.getLongExtra("userID", 0));
                            naveateTo.putExtra("account", intent.getLongExtra("account", 0));
                            naveateTo.putExtra("accessToken", intent.getStringExtra("accessToken"));
                            naveateTo.putExtra("userTel", intent.getStringExtra("userTel"));
                            naveateTo.putExtra("userIDD", Integer.valueOf(intent.getStringExtra("userIDD")));
                            Log.w("ALERT", "From Transfer: " + intent.getStringExtra("userIDD"));

                            // SINGLE_TOP reuses an instance already at the top of the stack
                            // instead of stacking a duplicate.
                            naveateTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(naveateTo);
                        }
                        else if (intent.getAction().equalsIgnoreCase("za.co.talderex.whoamisaved"))
                        {
                        }
                        else if (intent.getAction().equalsIgnoreCase("za.co.talderex.barcodescanned"))
                        {
                        }
                        else if (intent.getAction().equalsIgnoreCase("za.co.priviro.transfersuccess"))
                        {
                        }
                    }

                    // Every OK press ends the activity, whatever the action, after any navigation
                    // above has been started.
                    finish();
                }
            });

            // The dialog is not cancelable, so Back and outside taps do nothing and OK is the only
            // way to close it.
            alb.setMessage(intent.getStringExtra("Message"))
                    .setIcon(drawable)
                    .setTitle(intent.getStringExtra("Title"))
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
