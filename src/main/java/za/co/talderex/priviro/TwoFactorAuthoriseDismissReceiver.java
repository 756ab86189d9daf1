/*
 * Cancels the notification whose id comes from the notifyId int extra, falling back to id 0 when
 * the extra is missing.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class TwoFactorAuthoriseDismissReceiver extends BroadcastReceiver {
    int notifyId;
    private NotificationManagerCompat notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyId = intent.getIntExtra("notifyId", 0);
        notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notifyId);

    }
}
