package za.co.talderex.priviro;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;

/**
 * Application object. It holds the state the screens share while the app runs: the customer
 * profile of the logged-in user, the account and card pictures being captured, the flag that
 * asks the accounts screen to reload on resume, a shared executor, and the counters that give
 * notifications their ids. It creates the notification channels the app posts to.
 */
public class BZApplication extends Application {

    // Each kind of notification counts in its own range, so ids of different kinds never meet.
    private static final AtomicInteger autoriseNotificationId = new AtomicInteger(1000);
    private static final AtomicInteger declineNotificationId = new AtomicInteger(2000);
    private static final AtomicInteger dismissNotificationId = new AtomicInteger(3000);
    public static final AtomicInteger normalNotificationId = new AtomicInteger(0);

    /**
     * Set by screens whose work changed balances; the accounts screen reloads and clears it on
     * resume.
     */
    public boolean shouldExecuteOnResume;
    public final ExecutorService executorService = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "BZApplication");
        thread.setDaemon(true);
        return thread;
    });

    private CustomerProfile customerProfile;
    private byte[] accountPicture;
    private byte[] cardPicture;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("authorise",
                    "Authorisation requests", NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel("Bank Zero",
                    "Bank Zero", NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel("transaction",
                    "Transactions", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static AtomicInteger getAutoriseNotificationId() {
        return autoriseNotificationId;
    }

    public static AtomicInteger getDeclineNotificationId() {
        return declineNotificationId;
    }

    public static AtomicInteger getDismissNotificationId() {
        return dismissNotificationId;
    }

    public static AtomicInteger getNormalNotificationId() {
        return normalNotificationId;
    }

    public CustomerProfile getCustomerProfile() {
        return customerProfile;
    }

    public void setCustomerProfile(CustomerProfile customerProfile) {
        this.customerProfile = customerProfile;
    }

    public byte[] getAccountPicture() {
        return accountPicture;
    }

    public void setAccountPicture(byte[] accountPicture) {
        this.accountPicture = accountPicture;
    }

    public void setCardPicture(byte[] cardPicture) {
        this.cardPicture = cardPicture;
    }
}
