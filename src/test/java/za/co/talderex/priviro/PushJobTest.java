package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** 2FA pushes answered from the notification or its screen, the Xero link, and the upkeep started at boot. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    private Application app;
    private TypeOfUser user;
    private long accountId;

    /** A customer logged in on this phone, which may notify and play sounds; their cheque account. */
    private void customer(String name, String cell) {
        user = Customers.register(name, cell);
        Customers.logIn(user);
        app = RuntimeEnvironment.getApplication();
        Customers.await(() -> AccountsActivity.loaded, "the accounts");
        for (ProfileAccount pa : ((BZApplication) app).getCustomerProfile().getProfileAccounts()) {
            if (pa.isPrimaryAccount()) accountId = pa.getAccountid();
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** A card payment that needs the customer's yes, as the card network sends it (TwoFAuthenticationActivity); the push it caused. */
    private Map<String, String> cardPayment(String amount) {
        Activity a = Robolectric.buildActivity(TwoFAuthenticationActivity.class).setup().get();
        Customers.type(a, R.id.accountId, String.valueOf(accountId));
        Customers.type(a, R.id.userId, String.valueOf(user.getUserID()));
        Customers.type(a, R.id.cardId, "1");
        Customers.type(a, R.id.acquirerId, "ACQ01");
        Customers.type(a, R.id.amount, amount);
        Customers.type(a, R.id.terminal, "Corner Shop");
        Customers.type(a, R.id.location, "Cape Town");
        a.findViewById(R.id.fab_card).findViewById(R.id.imgButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        String push = waitFor(() -> StandIns.lastMatch("PUSH to " + user.getUserID() + ": (\\{.*\\})"));
        return new Gson().fromJson(push, new TypeToken<Map<String, String>>() {}.getType());
    }

    /** The platform hands the push to the app's messaging service; the notification it posted. */
    private Notification deliver(Map<String, String> push) {
        Robolectric.buildService(FBcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("bank@fcm.googleapis.com").setData(push).build());
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(BZApplication.getAutoriseNotificationId().get());
    }

    private String answer(Map<String, String> push) {
        return waitFor(() -> StandIns.lastMatch("2FA " + push.get("traceId") + " (.+)"));
    }

    @Test
    public void authorisedFromTheNotificationTheServerBooksIt() throws Exception {
        customer("Thandi", "821710001");
        Map<String, String> push = cardPayment("150.00");
        Notification n = deliver(push);
        assertEquals("Authorise", n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        assertEquals("approved", answer(push));
    }

    /** A second payment asks while the first's notification is still shown: the first's Authorise answers the first. */
    @Test
    public void eachOfTwoShownNotificationsAuthorisesItsOwnPayment() throws Exception {
        customer("Zanele", "821710007");
        Map<String, String> first = cardPayment("150.00");
        Notification n = deliver(first);
        cardPayment("60.00");
        deliver(waitFor(() -> {
            Map<String, String> last = new Gson().fromJson(StandIns.lastMatch("PUSH to " + user.getUserID() + ": (\\{.*\\})"),
                    new TypeToken<Map<String, String>>() {}.getType());
            return last.get("traceId").equals(first.get("traceId")) ? null : last;
        }));
        n.actions[1].actionIntent.send();
        assertEquals("approved", answer(first));
    }

    @Test
    public void declinedFromTheNotification() throws Exception {
        customer("Sipho", "821710002");
        Map<String, String> push = cardPayment("99.95");
        Notification n = deliver(push);
        assertEquals("Decline", n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        assertTrue(answer(push).startsWith("declined"));
    }

    @Test
    public void aTappedPushOpensTheAuthorisationScreenThroughSplash() throws Exception {
        customer("Lerato", "821710003");
        Map<String, String> push = cardPayment("80.00");
        // the tray's tap: the launcher intent with the push's data as extras
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        push.forEach(tap::putExtra);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Activity auth = Customers.follow(TwoFAuthenticateActivity.class);
        assertEquals("ZAR 80.00", ((TextView) auth.findViewById(R.id.whatText)).getText().toString());
        auth.findViewById(R.id.approveBtn).performClick();
        assertEquals("approved", answer(push));
    }

    @Test
    public void bootStartsTheUpkeepWhichStoresTheTaskCount() throws Exception {
        customer("Ayanda", "821710004");
        cardPayment("45.00"); // waiting for the customer's answer: an open task
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Customers.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        // what the service's scheduler runs three minutes on (the test doesn't wait them out)
        LocationService.updateIconTask.run();
        waitFor(() -> stored().getTaskCount() == 1 ? true : null);
    }

    /** A Xero push tapped: the account is linked. */
    @Test
    public void xeroPushLinksTheAccount() throws Exception {
        customer("Pieter", "821710005");
        activate(xeroPushTapped());
        assertTrue(xeroPage(Customers.follow(XeroLinkActivity.class)).contains("has been linked to"));
        assertEquals("linked", StandIns.lastMatch("XERO " + accountId + " (\\w+)"));
    }

    /** Logged out (the dashboard's exit pressed), a Xero push tapped: the PIN typed on its screen logs in and links the account. */
    @Test
    public void xeroPushWhenLoggedOutLinksAfterThePin() throws Exception {
        customer("Nomsa", "821710006");
        Customers.shown.findViewById(R.id.exit_app).performClick();
        XeroNotificationActivity notice = xeroPushTapped();
        Customers.pin(notice, notice.findViewById(R.id.appPIN), Customers.PIN);
        activate(notice);
        assertTrue(xeroPage(Customers.follow(XeroLinkActivity.class)).contains("has been linked to"));
        assertEquals("linked", StandIns.lastMatch("XERO " + accountId + " (\\w+)"));
    }

    /** The Xero registration push for the account, tapped: the screen Splash routes it to. */
    private XeroNotificationActivity xeroPushTapped() {
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("notificationType", "Xero registration request").putExtra("traceId", "xero-" + accountId)
                .putExtra("userId", String.valueOf(user.getUserID())).putExtra("accountNumber", String.valueOf(accountId));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        return Customers.follow(XeroNotificationActivity.class);
    }

    private static void activate(XeroNotificationActivity notice) {
        ArrayList<View> activate = new ArrayList<>();
        notice.getWindow().getDecorView().findViewsWithText(activate, "Activate", View.FIND_VIEWS_WITH_TEXT);
        activate.removeIf(v -> !(v instanceof Button));
        activate.get(0).performClick();
    }

    /** The page XeroLinkActivity ends on. */
    static String xeroPage(Activity xero) {
        WebView page = xero.findViewById(R.id.container);
        return waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() == null ? null : shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    private TypeOfUser stored() {
        UserDataSource users = new UserDataSource(app, new UniqueInstallID().id(app));
        try {
            return users.get(user.getUserID());
        } finally {
            users.close();
        }
    }

    /** Polls (the app works on its own threads) until the value is there. */
    static <T> T waitFor(Supplier<T> value) {
        T v;
        long end = System.currentTimeMillis() + 20_000;
        while ((v = value.get()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Customers.idle();
        }
        return v;
    }

    /** Authorised from the notification: a notification then tells the customer that the answer went through. */
    @Test
    public void authorisedFromTheNotificationTellsItWasSubmitted() throws Exception {
        customer("Bongi", "821710008");
        Map<String, String> push = cardPayment("75.00");
        Notification n = deliver(push);
        int id = BZApplication.getAutoriseNotificationId().get();
        n.actions[1].actionIntent.send();
        assertEquals("approved", answer(push));
        Notification outcome = waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id));
        assertEquals("Submitted success", outcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
