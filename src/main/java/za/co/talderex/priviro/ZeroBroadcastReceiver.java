/*
 * Handles incoming broadcasts in two independent steps. First, a boot or quick-boot action starts
 * LocationService with the extra "sstate" set to "powerup", while the
 * "za.co.talderex.updatefbmessage" action is only logged. Second, for any intent that carries both
 * "body" and "title" extras, it builds an alert on the TasksActivity instance, or on
 * AccountsActivity.thisView when there is none. That alert is shown, with a beep, only when the
 * "sound" extra is "default". If showing or playing throws, the alert is rebuilt on
 * AccountsActivity.thisView and tried once more.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public class ZeroBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.w("ZBRD", "Broadcast received");

        // The action is checked for null first, so equals is never called on null. BOOT_COMPLETED
        // must match exactly, while the quick-boot action matches ignoring case.
        if(intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON"))) {

            try {

                Log.e("ZeroBroadcastReceiver","onReceive() BOOT_COMPLETED");

                // Declaring service
                LocationService mService = new LocationService();

                // Declaring Intent
                Intent mServiceIntent = new Intent(context, mService.getClass());

                // Start service when the device is booted or reboot device.
                mServiceIntent.putExtra("sstate", "powerup");
                // The LocationService instance above is used only to get its class for the
                // explicit intent; the running service is created by the system from that intent.
                context.startService(mServiceIntent);

            } catch (IllegalStateException e) {

                Log.e("ZEROBROADCASTRECEIVER", e.getLocalizedMessage());
                e.printStackTrace();

            } catch (Exception e) {
                // Both handlers only log and print the error, so a failed start does not stop the
                // alert handling below.
                Log.e("ZEROBROADCASTRECEIVER", e.getLocalizedMessage());
                e.printStackTrace();
            }

        } else if("za.co.talderex.updatefbmessage".equals(intent.getAction())){
            Log.e("BRD", "DO SOMETHING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        // This check is not part of the action chain: it runs for every broadcast, boot ones
        // included, whenever both extras are present.
        if (intent.hasExtra("body") && intent.hasExtra("title")) {

            final String alertBody = intent.getStringExtra("body");
            final String alert = intent.getStringExtra("title");

            Context prntxt = null;

            if (TasksActivity.getInstance() != null) {
                prntxt = TasksActivity.getInstance();
            } else {
                prntxt = AccountsActivity.thisView;
            }

            final Context finalPrntxt = prntxt;
            AlertDialog.Builder mbuilder = new AlertDialog.Builder(prntxt)
                    .setMessage(alertBody)
                    .setTitle(alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            // getExtras() cannot be null here because hasExtra succeeded above. A missing "sound"
            // extra gives null, which equalsIgnoreCase treats as unequal, so then no dialog is
            // shown and no sound plays.
            if("default".equalsIgnoreCase(intent.getExtras().getString("sound"))){
                try {
                    mbuilder.create().show();
                    MediaPlayer mp;
                    mp = MediaPlayer.create(finalPrntxt.getApplicationContext(),R.raw.beep_offline);
                    mp.start();
                    // block until the alert sound has finished playing
                    while(mp.isPlaying()){
                        try {
                            // Polls every 100 ms, so onReceive does not return until the beep has
                            // finished.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mp.reset();
                    mp.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    // retry with the accounts screen as the dialog context
                    prntxt = AccountsActivity.thisView;
                    // The fallback always uses AccountsActivity.thisView, whichever context the
                    // first attempt used.
                    AlertDialog.Builder mbuilder2 = new AlertDialog.Builder(prntxt)
                            .setMessage(alertBody)
                            .setTitle(alert)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    // This repeats the outer test on the same intent, so it always holds when this
                    // catch is reached.
                    if("default".equalsIgnoreCase(intent.getExtras().getString("sound"))){
                        try {
                            mbuilder2.create().show();
                            MediaPlayer mp;
                            mp = MediaPlayer.create(prntxt.getApplicationContext(),R.raw.beep_offline);
                            mp.start();
                            while(mp.isPlaying()){
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            mp.reset();
                            mp.release();
                        } catch (Exception e2) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
