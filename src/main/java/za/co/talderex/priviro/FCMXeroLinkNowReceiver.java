/*
 * Handles a notification action for Xero linking. When LoginActivity.active is false, it finds the
 * account named by the "accountId" extra in the application's cached customer profile and opens
 * XeroLinkActivity for it. Otherwise it forwards the notification extras to LoginActivity under a
 * custom action. In both cases it then cancels the notification whose id came in the
 * "notificationId" extra.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class FCMXeroLinkNowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Long.parseLong throws NumberFormatException when the extra is missing or not numeric, so
        // "accountId" must always be sent as a numeric string.
        long intentAccountId = Long.parseLong(intent.getStringExtra("accountId"));

        if(LoginActivity.active == false) {

            Log.e(FCMXeroLinkNowReceiver.class.getSimpleName(), "Should launch XeroLinkActivity");

            List<ProfileAccount> profileAccountList = ((BZApplication) context.getApplicationContext()).getCustomerProfile().getProfileAccounts();
            // An id of zero or less, or no account list, opens nothing, though the notification is
            // still cancelled below.
            if(intentAccountId > 0 && profileAccountList != null){

                for(ProfileAccount profileAccount : profileAccountList){

                    if(profileAccount.getAccountid().equals(intentAccountId)){

                        // Wraps the profile entry with an empty byte array and the user id from
                        // the static AccountsActivity.loggedInUser.
                        za.co.talderex.priviro.types.ProfileAccount pa = new za.co.talderex.priviro.types.ProfileAccount(profileAccount, new byte[0], AccountsActivity.loggedInUser.getUserID());

                        Intent accountNotActiveIntent = new Intent(context, XeroLinkActivity.class);

                        // Passes "xero delink" when the account is already Xero linked, otherwise
                        // "xero link". NEW_TASK is needed because the activity is started from a
                        // receiver context, not an activity.
                        accountNotActiveIntent
                                .putExtra("linkdelink", pa.isXeroStatus() ? "xero delink" : "xero link")
                                .putExtra("loggedInUser", AccountsActivity.loggedInUser)
                                .putExtra("profileAccount", pa.getAccountid())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        context.startActivity(accountNotActiveIntent);

                        // Stops at the first account whose id matches, so at most one activity is
                        // started.
                        break;
                    }
                }
            }

        } else {

            // Copies the four string extras and the send time; the send time defaults to 0 when
            // the intent lacks it.
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("notificationType", intent.getStringExtra("notificationType"))
                    .putExtra("accountId", intent.getStringExtra("accountId"))
                    .putExtra("traceId", intent.getStringExtra("traceId"))
                    .putExtra("userId", intent.getStringExtra("userId"))
                    .putExtra("google.sent_time", intent.getLongExtra("google.sent_time", 0))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setAction("za.co.talderex.registerzero");

            context.startActivity(loginIntent);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // With no "notificationId" extra this cancels id 0.
        notificationManagerCompat.cancel(intent.getIntExtra("notificationId", 0));
    }
}
