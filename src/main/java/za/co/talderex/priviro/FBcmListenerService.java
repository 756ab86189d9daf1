/*
 * Turns incoming Firebase Cloud Messaging messages into notifications with custom layouts. A
 * data-only message is routed by its "notificationType" key. "Authorisation" builds an ongoing
 * alarm-style request with Decline and Authorise buttons and a countdown chronometer, then starts
 * a CountDownTimer on the main looper that swaps the request for a timed-out notification. Any
 * other type, or an untyped message with a non-empty "body", becomes a plain text notification. A
 * message with a notification payload gets a text notification on a separate channel. Notification
 * ids come from counters on BZApplication, and new registration tokens are saved to the default
 * shared preferences.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class FBcmListenerService extends FirebaseMessagingService {

    /**
     * Log tag shared by the service's own log lines.
     */
    String TAG = "FBCloudMessage";
    private NotificationManagerCompat notificationManager;
    /**
     * Set in onMessageReceived and onNewToken; the timer's onFinish reads it after
     * onMessageReceived has returned.
     */
    private Context context;
    /**
     * Static and reassigned by each authorisation request, so it holds only the most recent
     * request's handler.
     */
    public static Handler handler = null;
    /**
     * Assigned inside the posted runnable, so it stays null until the main looper runs that
     * runnable.
     */
    public static CountDownTimer ctd = null;
    /**
     * Default of 15000 ms, overwritten per authorisation request; the posted timer lambda reads
     * this field when it runs, not a copy taken at post time.
     */
    private long timeRemaining = 15000;
    public static String BRD_INTENT_MSG = "za.co.talderex.updatefbmessage";

    /**
     * Branches on payload shape: data present with no notification block takes the data paths,
     * otherwise a notification block is shown if there is one, and a message with neither produces
     * nothing.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Both fields are reassigned on every message, so the latest message's context is the one
        // the timer callbacks use.
        notificationManager = NotificationManagerCompat.from(this);
        context = this;

        if (!remoteMessage.getData().isEmpty() && remoteMessage.getNotification() == null) {
            // Resource URI for the raw "ping" sound, used as the authorisation notification's
            // sound.
            Uri fileUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ping);

            // Logs every data key and value, one line each.
            for (Map.Entry<String, String> msg : remoteMessage.getData().entrySet()) {
                Object name = msg.getKey();
                Object value = msg.getValue();
                Log.i("MESSAGE", name + ":" + value);
            }

            Log.i("SYSTEM", String.format("Time now: %s", System.currentTimeMillis()));
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

            // Wake the screen so the incoming notification is seen
            if (!powerManager.isInteractive()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on; the 20000 ms timeout makes the lock
                // release itself after 20 s without an explicit release.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Priviro:Tag01");
                wakeLock.acquire(20000);
                // Keeps the CPU awake for the same 20 s while the notification and timer are set
                // up.
                PowerManager.WakeLock wakeLock2 = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Priviro:Tag01");
                wakeLock2.acquire(20000);
            }

            // Logs only whether the key is present (true or false), not its value.
            Log.e(TAG,"NotificationType: "+ (remoteMessage.getData().get("notificationType") != null));
            if (remoteMessage.getData().get("notificationType") != null) {
                Log.w("Authorisation", "Notification type:" + remoteMessage.getData().get("notificationType"));
                // requireNonNull cannot throw here because the null check above already passed.
                switch (Objects.requireNonNull(remoteMessage.getData().get("notificationType"))) {
                    case "Authorisation": {
                        Log.w("Authorisation", "2FA Auth request received");
                        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.layout_notification_collapsed);
                        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.layout_notification_expanded);

                        Locale localeHere = Locale.getDefault();
                        // Date pattern comes from string resources and is localised with the
                        // device's default locale.
                        SimpleDateFormat localeDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), localeHere);

                        collapsedView.setTextViewText(R.id.textview_title, "Authorisation required");
                        // With both keys the text reads e.g. "Online card transaction USD 12.50";
                        // with no currency it becomes "Online card transaction  12.50" (empty
                        // first placeholder); with a currency but no amount neither branch runs
                        // and the layout's default text stays.
                        if (remoteMessage.getData().get("currencyCode") != null && remoteMessage.getData().get("amount") != null) {
                            collapsedView.setTextViewText(R.id.textview_message, String.format("Online card transaction %s %s", remoteMessage.getData().get("currencyCode"), remoteMessage.getData().get("amount")));
                        } else if (remoteMessage.getData().get("currencyCode") == null) {
                            collapsedView.setTextViewText(R.id.textview_message, String.format("Online card transaction %s %s", "", remoteMessage.getData().get("amount")));
                        }

                        collapsedView.setChronometerCountDown(R.id.chronometer, true);
                        expandedView.setChronometerCountDown(R.id.chronometer, true);
                        expandedView.setTextViewText(R.id.textview_title, "Authorisation required");
                        expandedView.setTextViewText(R.id.text1, String.format("%s/%s", remoteMessage.getData().get("terminal"), remoteMessage.getData().get("location")));
                        // "timeCreated" is read as epoch milliseconds; a missing or non-numeric
                        // value makes Long.valueOf throw, ending the method before anything is
                        // posted.
                        expandedView.setTextViewText(R.id.text2, localeDateFormat.format(Long.valueOf(remoteMessage.getData().get("timeCreated"))));
                        if (remoteMessage.getData().get("currencyCode") != null && remoteMessage.getData().get("amount") != null) {
                            expandedView.setTextViewText(R.id.text3, String.format("%s %s", remoteMessage.getData().get("currencyCode"), remoteMessage.getData().get("amount")));
                        } else if (remoteMessage.getData().get("currencyCode") == null) {
                            expandedView.setTextViewText(R.id.text3, String.format("%s %s", "", remoteMessage.getData().get("amount")));
                        }

                        Intent noAuthorisePress = new Intent(this, TwoFactorDeclineReceiver.class);
                        Intent authorisePress = new Intent(this, TwoFactorAuthoriseReceiver.class);
                        final Intent authorisePressDismiss = new Intent(this, TwoFactorAuthoriseDismissReceiver.class);
                        noAuthorisePress.putExtra("userId", remoteMessage.getData().get("userId"));
                        authorisePress.putExtra("userId", remoteMessage.getData().get("userId"));
                        // Draws a fresh id from the dismiss counter; the timed-out notification is
                        // later posted under this id and the Dismiss button carries it.
                        authorisePressDismiss.putExtra("notifyId", BZApplication.getDismissNotificationId().incrementAndGet());
                        // The authorise counter is incremented here and then read with get() for
                        // the Decline extra and for notify, so all three share one id; example:
                        // counter 4 becomes 5, and the button extras and the notification all use
                        // 5. This line must stay ahead of those reads.
                        authorisePress.putExtra("notifyId", BZApplication.getAutoriseNotificationId().incrementAndGet());
                        noAuthorisePress.putExtra("notifyId",BZApplication.getAutoriseNotificationId().get());
                        noAuthorisePress.putExtra("traceId", remoteMessage.getData().get("traceId"));
                        authorisePress.putExtra("traceId", remoteMessage.getData().get("traceId"));

                        // Both use this request's notification id as request code, and they target
                        // different receivers, so FLAG_UPDATE_CURRENT does not merge them.
                        final PendingIntent pendingNoAuthorisePress = PendingIntent.getBroadcast(this, noAuthorisePress.getIntExtra("notifyId", 0), noAuthorisePress, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        final PendingIntent pendingAuthorisePress = PendingIntent.getBroadcast(this, authorisePress.getIntExtra("notifyId", 0), authorisePress, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        int colorMyApp;
                        // Picks a white accent in dark mode and black otherwise; the same check is
                        // repeated in each branch below.
                        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                            colorMyApp = ContextCompat.getColor(context, R.color.colorWhite);

                        } else {
                            colorMyApp = ContextCompat.getColor(context, R.color.colorBlack);
                        }

                        // Ongoing with auto-cancel off, so the request stays until code cancels
                        // it, on timeout or through the receivers.
                        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "authorise")
                                .setSmallIcon(R.drawable.ic_bank_flower)
                                .setColor(colorMyApp)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setCategory(NotificationCompat.CATEGORY_ALARM)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setVibrate(new long[]{100, 255, 100, 255})
                                .setCustomContentView(collapsedView)
                                .setCustomBigContentView(expandedView)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                .addAction(R.drawable.ic_thumb_down_black_24dp, "Decline", pendingNoAuthorisePress)
                                .addAction(R.drawable.ic_thumb_up_black_24dp, "Authorise", pendingAuthorisePress)
                                .setSound(fileUri)
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setOnlyAlertOnce(false);


                        // Age of the request in ms: current time minus "timeCreated".
                        long dateSent = System.currentTimeMillis() - Long.parseLong(Objects.requireNonNull(remoteMessage.getData().get("timeCreated")));
                        // Window = timeout seconds × 1000 minus age; example: timeout "60" and age
                        // 12000 ms give 48000 ms. A missing "timeout" throws here.
                        timeRemaining = (Long.parseLong(Objects.requireNonNull(remoteMessage.getData().get("timeout"))) * 1000) - dateSent;

                        // An expired window is floored at 500 ms, so the timer still fires and
                        // shows the timed-out state almost at once.
                        if (timeRemaining <= 0)
                            timeRemaining = 500;

                        Log.e(TAG, "Time remaining: " + timeRemaining);

                        // The chronometer base is elapsed realtime plus the window, so counting
                        // down reaches zero when the window closes.
                        collapsedView.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime() + timeRemaining, "%s", true);
                        expandedView.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime() + timeRemaining, "%s", true);
                        collapsedView.setChronometerCountDown(R.id.chronometer, true);
                        expandedView.setChronometerCountDown(R.id.chronometer, true);


                        // Without POST_NOTIFICATIONS the failure is recorded to Crashlytics, keyed
                        // by userId, as a non-fatal, and the method returns before the sound and
                        // timer start; a missing "userId" throws at requireNonNull.
                        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                            FirebaseCrashlytics.getInstance().setCustomKey("userId", Objects.requireNonNull(remoteMessage.getData().get("userId")));
                            FirebaseCrashlytics.getInstance().setCustomKey("2FANotify", "Unable to notify due to notification permissions on device");
                            FirebaseCrashlytics.getInstance().setUserId(Objects.requireNonNull(remoteMessage.getData().get("userId")));
                            FirebaseCrashlytics.getInstance().recordException(new Throwable());

                            return;
                        }

                        notificationManager.notify(BZApplication.getAutoriseNotificationId().get(), mBuilder.build());

                        // Plays the ping once through MediaPlayer as well as the notification
                        // sound, and releases the player when playback completes.
                        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.ping);
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();

                        mediaPlayer.setOnCompletionListener(mediaPlayer1 -> mediaPlayer1.release());

                        // CountDownTimer schedules through a Handler on the thread that creates
                        // it, so it is created inside a runnable posted to the main looper instead
                        // of on the message thread.
                        handler = new Handler(Looper.getMainLooper());

                        // When the authorisation window runs out, replace the request with a timed-out notification
                        handler.post(() -> ctd = new CountDownTimer(timeRemaining, timeRemaining) {

                            // Interval equals the total duration, so ticks are not used for
                            // pacing; stopSelf runs here only if the reported remainder is under 1
                            // ms.
                            public void onTick(long millisUntilFinished) {
                                if (millisUntilFinished < 1)
                                    stopSelf();
                            }

                            // Stops the service, cancels the request notification, then posts a
                            // timed-out replacement that reuses the request's views.
                            public void onFinish() {
                                stopSelf();

                                // The request code is the dismiss id, so this PendingIntent is
                                // distinct from the request's button intents.
                                PendingIntent authorisePressDismissIntent = PendingIntent.getBroadcast(context, authorisePressDismiss.getIntExtra("notifyId", 0), authorisePressDismiss, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // Cancels the id this request's notification was posted under.
                                notificationManager.cancel(authorisePress.getIntExtra("notifyId", 0));

                                int colorMyApp;
                                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                                    colorMyApp = ContextCompat.getColor(context, R.color.colorWhite);

                                } else {
                                    colorMyApp = ContextCompat.getColor(context, R.color.colorBlack);
                                }

                                // Reuses the request's RemoteViews objects; the edits below still
                                // show because build() runs after them.
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "authorise")
                                        .setSmallIcon(R.drawable.ic_bank_flower)
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setColor(colorMyApp)
                                        .setCategory(NotificationCompat.CATEGORY_EVENT)
                                        .setCustomContentView(collapsedView)
                                        .setCustomBigContentView(expandedView)
                                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                        .setAutoCancel(true)
                                        .addAction(R.drawable.ic_thumb_down_black_24dp, "Dismiss", authorisePressDismissIntent)
                                        .setOnlyAlertOnce(true);


                                // Running is false and the format has no placeholder, so the
                                // chronometer stops and shows the literal "Timed out".
                                collapsedView.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime(), "Timed out", false);
                                expandedView.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime(), "Timed out", false);

                                // Warning colour and 14 sp text mark the expired state in both
                                // views.
                                collapsedView.setTextColor(R.id.chronometer, ContextCompat.getColor(context, R.color.appWarnings));
                                expandedView.setTextColor(R.id.chronometer, ContextCompat.getColor(context, R.color.appWarnings));
                                expandedView.setTextViewTextSize(R.id.chronometer, TypedValue.COMPLEX_UNIT_SP, 14);
                                collapsedView.setTextViewTextSize(R.id.chronometer, TypedValue.COMPLEX_UNIT_SP, 14);

                                collapsedView.setTextViewText(R.id.textview_title, "Authorisation timed out");
                                expandedView.setTextViewText(R.id.textview_title, "Authorisation timed out");

                                // If permission is missing at timeout, the request is already
                                // cancelled and no replacement is posted; only the Crashlytics
                                // record remains.
                                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                                    FirebaseCrashlytics.getInstance().setCustomKey("userId", Objects.requireNonNull(remoteMessage.getData().get("userId")));
                                    FirebaseCrashlytics.getInstance().setCustomKey("2FANotify", "Unable to notify due to notification permissions on device");
                                    FirebaseCrashlytics.getInstance().setUserId(Objects.requireNonNull(remoteMessage.getData().get("userId")));
                                    FirebaseCrashlytics.getInstance().recordException(new Throwable());

                                    return;
                                }

                                // Posts under the dismiss id this request's Dismiss button carries.
                                notificationManager.notify(authorisePressDismiss.getIntExtra("notifyId", 0), mBuilder.build());
                            }
                        }.start());
                        // Without break, control would fall through into the default case and post
                        // a second, plain notification.
                        break;
                    }
                    // Other types show the data "title" and "body" as plain text, each under a
                    // fresh id so they stack instead of replacing each other.
                    default: {
                        int colorMyApp = 0;
                        int nightModeFlags = getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;

                        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                            colorMyApp = ContextCompat.getColor(this, R.color.colorWhite) ;

                        } else {
                            colorMyApp = ContextCompat.getColor(this, R.color.colorBlack) ;
                        }

                        // Text layouts shared with the untyped and notification-payload paths
                        // below.
                        RemoteViews collapsedViewNormalCase = new RemoteViews(getPackageName(), R.layout.layout_notifications_text_collapsed);
                        RemoteViews expandedViewNormalCase = new RemoteViews(getPackageName(), R.layout.layout_notifications_text_expanded);

                        collapsedViewNormalCase.setTextViewText(R.id.textview_title, remoteMessage.getData().get("title"));
                        collapsedViewNormalCase.setTextViewText(R.id.textview_message, remoteMessage.getData().get("body"));
                        expandedViewNormalCase.setTextViewText(R.id.textview_title, remoteMessage.getData().get("title"));
                        expandedViewNormalCase.setTextViewText(R.id.text_content, remoteMessage.getData().get("body"));

                        NotificationCompat.Builder mBuilderNormalCase = new NotificationCompat.Builder(this, "Bank Zero")
                                .setSmallIcon(R.drawable.ic_bank_flower)
                                .setColor(colorMyApp)
                                .setVibrate(new long[]{100, 255, 100, 255})
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setCategory(NotificationCompat.CATEGORY_EVENT)
                                .setCustomContentView(collapsedViewNormalCase)
                                .setCustomBigContentView(expandedViewNormalCase)
                                .setContentTitle(remoteMessage.getData().get("title"))
                                .setContentText(remoteMessage.getData().get("body"))
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                .setAutoCancel(false)
                                .setOnlyAlertOnce(true);

                        // incrementAndGet gives each plain notification a new id.
                        notificationManager.notify(BZApplication.getNormalNotificationId().incrementAndGet(), mBuilderNormalCase.build());
                    }
                }
            } else if (remoteMessage.getData().get("body") != null && !remoteMessage.getData().get("body").isEmpty()) {
                // Untyped data message with a non-empty "body": shown exactly as in the default
                // case.
                int colorMyApp = 0;
                int nightModeFlags = context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    colorMyApp = ContextCompat.getColor(context, R.color.colorWhite) ;

                } else {
                    colorMyApp = ContextCompat.getColor(context, R.color.colorBlack) ;
                }

                RemoteViews collapsedViewNormalCase = new RemoteViews(getPackageName(), R.layout.layout_notifications_text_collapsed);
                RemoteViews expandedViewNormalCase = new RemoteViews(getPackageName(), R.layout.layout_notifications_text_expanded);

                collapsedViewNormalCase.setTextViewText(R.id.textview_title, remoteMessage.getData().get("title"));
                collapsedViewNormalCase.setTextViewText(R.id.textview_message, remoteMessage.getData().get("body"));
                expandedViewNormalCase.setTextViewText(R.id.textview_title, remoteMessage.getData().get("title"));
                expandedViewNormalCase.setTextViewText(R.id.text_content, remoteMessage.getData().get("body"));

                final NotificationCompat.Builder mBuilderNormalCase = new NotificationCompat.Builder(this, "Bank Zero")
                        .setSmallIcon(R.drawable.ic_bank_flower)
                        .setColor(colorMyApp)
                        .setVibrate(new long[]{100, 255, 100, 255})
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_EVENT)
                        .setCustomContentView(collapsedViewNormalCase)
                        .setCustomBigContentView(expandedViewNormalCase)
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setContentText(remoteMessage.getData().get("body"))
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true);

                // Reads the counter field directly instead of through the getter used in the
                // default case.
                notificationManager.notify(BZApplication.normalNotificationId.incrementAndGet(), mBuilderNormalCase.build());
            } else {
                // No type and no usable body: nothing is shown, only Crashlytics log lines are
                // written.
                FirebaseCrashlytics.getInstance().log("Message notification: "+(remoteMessage.getNotification() == null));
                FirebaseCrashlytics.getInstance().log("Message data: "+(remoteMessage.getData() == null));
            }

        } else if (remoteMessage.getNotification() != null) {
            // Notification-payload path: title and body come from the notification block instead
            // of data keys.
            Log.e("NOTIFICATION", remoteMessage.getNotification().getTitle());
            Log.e("NOTIFICATION", remoteMessage.getNotification().getBody());


            RemoteViews collapsedViewNormalCase = new RemoteViews(getPackageName(), R.layout.layout_notifications_text_collapsed);
            RemoteViews expandedViewNormalCase = new RemoteViews(getPackageName(), R.layout.layout_notifications_text_expanded);

            collapsedViewNormalCase.setTextViewText(R.id.textview_title, remoteMessage.getNotification().getTitle());
            collapsedViewNormalCase.setTextViewText(R.id.textview_message, remoteMessage.getNotification().getBody());
            expandedViewNormalCase.setTextViewText(R.id.textview_title, remoteMessage.getNotification().getTitle());
            expandedViewNormalCase.setTextViewText(R.id.text_content, remoteMessage.getNotification().getBody());

            int colorMyApp = 0;
            int nightModeFlags = context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK;

            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                colorMyApp = ContextCompat.getColor(context, R.color.colorWhite) ;

            } else {
                colorMyApp = ContextCompat.getColor(context, R.color.colorBlack) ;
            }


            // "transaction" channel, with no vibration pattern or sound set on the builder.
            final NotificationCompat.Builder mBuilderNormalCase = new NotificationCompat.Builder(this, "transaction")
                    .setSmallIcon(R.drawable.ic_bank_flower)
                    .setColor(colorMyApp)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setCustomContentView(collapsedViewNormalCase)
                    .setCustomBigContentView(expandedViewNormalCase)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true);

            notificationManager.notify(BZApplication.normalNotificationId.incrementAndGet(), mBuilderNormalCase.build());
        }
    }

    /**
     * Called when pending messages were dropped; logs the normal counter and then decrements it
     * (example: 7 is logged and the counter becomes 6).
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.e(TAG, "Messages deleted! "+ BZApplication.normalNotificationId.getAndDecrement());
    }

    /**
     * Stores the registration token under "FIREBASEID"; apply() writes asynchronously, so the call
     * does not block.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.e("TOKEN", "New token received "+token);
        context = this;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("FIREBASEID", token).apply();
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);

    }

    /**
     * Packs day, hour, minute and second into an int; example: day 31 at 23:59:58 gives
     * "31235958", parsed as 31235958, well below the int limit.
     */
    public int createID() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }
}
