package za.co.talderex.priviro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;

/**
 * Customers made the way a customer is made: through the app's own screens on this device, against the bank's
 * stand-in. The pictures of the customer (what the front camera sees as the customer looks right, left, blinks and
 * faces it; the ID document picked from the gallery) are picture files the host draws once. Works in Robolectric's
 * legacy graphics mode (native graphics decodes files through a descriptor the JVM must open: --add-opens java.base/java.io=ALL-UNNAMED).
 */
final class Customers {
    /** The app PIN (and card PIN) every customer chooses. */
    static final String PIN = "25814";

    private static final AtomicInteger made = new AtomicInteger();
    private static Application prepared;
    private static File photo;
    /** What the front camera sees: the customer looks right, looks left, blinks (three frames), faces it. */
    static File[] liveness;
    /** The screen the last step left the device on. */
    static Activity shown;
    /** The pickup point the last registration's card is collected at. */
    static PargoPickupLocation pickupPoint;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private Customers() {
    }

    /** A new customer, Startup → OTP → the registration pages → Login; returns the user stored on the device. */
    static TypeOfUser register(String preferredName, String cell) {
        return register(preferredName, cell, preferredName.toLowerCase() + "." + cell + "@mail.example");
    }

    static TypeOfUser register(String preferredName, String cell, String email) {
        return register(preferredName, cell, email, 2);
    }

    /** Delivery option 1 collects the card at the first pickup point offered (kept in {@link #pickupPoint}), 2 delivers it home. */
    static TypeOfUser register(String preferredName, String cell, String email, int delivery) {
        return register(confirmOtp(requestOtp(preferredName, cell), StandIns.lastOtp("27" + cell)), cell, email, delivery);
    }

    /** The registration pages from the first on, then Login; returns the user stored on the device. */
    static TypeOfUser register(RegisterActivity reg, String cell, String email, int delivery) {
        details(reg, email);
        address(reg, delivery);
        if (delivery == 1) pickupPoint = firstPickupPoint(reg);
        next();
        page(NewCustomerFragment4.class);
        select(reg, R.id.savings_goal, 1);
        type(reg, R.id.goal_amount, "5000");
        next();
        page(NewCustomerFragment5.class);
        type(reg, R.id.recovery_cellno, "0839990000");
        type(reg, R.id.recovery_cellno_confirm, "0839990000");
        pin(reg, reg.findViewById(R.id.appPin), PIN);
        pin(reg, reg.findViewById(R.id.appPinConfirm), PIN);
        next();
        page(NewCustomerFragment6.class);
        reg.findViewById(R.id.termsandConditions_checkbox).performClick();
        next();
        page(NewCustomerFragment7.class);
        next();
        LoginActivity login = follow(LoginActivity.class);
        UserDataSource users = new UserDataSource(login, new UniqueInstallID().id(login));
        try {
            List<TypeOfUser> all = users.getAll();
            for (TypeOfUser u : all) {
                if (("0" + cell).equals(u.getTelNumber())) return u;
            }
        } finally {
            users.close();
        }
        throw new AssertionError("no user for " + cell + " on the device");
    }

    /**
     * The LoginActivity on screen (where registration leaves the device), else LoginActivity as the launcher opens
     * it; the user chosen, the PIN typed; returns the AccountsActivity it starts.
     */
    static Activity logIn(TypeOfUser user) {
        Application app = prepare();
        LoginActivity login = shown instanceof LoginActivity && !shown.isFinishing() ? (LoginActivity) shown
                : (LoginActivity) start(new Intent(app, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // the screen settles once the device's users have been refreshed from the server (the list is then rebuilt)
        await(() -> refreshed(app), "the refreshed list of users");
        for (int i = 0; i < 10; i++) idle();
        ListView list = login.findViewById(R.id.userList);
        if (list.getCount() > 1) {
            for (int i = 0; i < list.getCount(); i++) {
                if (((TypeOfUser) list.getItemAtPosition(i)).getUserID() == user.getUserID()) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                }
            }
        }
        int[] pins = {R.id.login_pin_0_0_0, R.id.login_pin_0_0_1, R.id.login_pin_0_0_2, R.id.login_pin_0_0_3, R.id.login_pin_0_0_4};
        for (int i = 0; i < pins.length; i++) {
            type(login, pins[i], PIN.substring(i, i + 1));
        }
        return follow(AccountsActivity.class);
    }

    /** A new customer logged in: the dashboard once its profile has arrived. */
    static Activity dashboard(String preferredName, String cell) {
        Activity accounts = logIn(register(preferredName, cell));
        await(() -> ((BZApplication) accounts.getApplication()).getCustomerProfile() != null, "the customer's profile", 20);
        return accounts;
    }

    /** Startup with the customer's name, cell and a new ID number, Register pressed: the OTP screen it opens. */
    static ConfirmRegisterOTP requestOtp(String preferredName, String cell) {
        Application app = prepare();
        Dialog before = ShadowDialog.getLatestDialog();
        Activity startup = start(new Intent(app, StartupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // the disclosure of what the location data is for (shown while the app may not read it yet): CONTINUE, and
        // the location the system then asks for allowed
        Dialog disclosure = ShadowDialog.getLatestDialog();
        if (disclosure != before && disclosure instanceof AlertDialog && disclosure.isShowing()) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE);
            ((AlertDialog) disclosure).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        type(startup, R.id.editName, preferredName);
        type(startup, R.id.editPhone, "0" + cell);
        type(startup, R.id.editIDNumber, idNumber(cell));
        startup.findViewById(R.id.btnRegister).performClick();
        return follow(ConfirmRegisterOTP.class);
    }

    /** The OTP typed (the screen sends it at the fifth digit): the registration screen it opens. */
    static RegisterActivity confirmOtp(ConfirmRegisterOTP otp, String code) {
        assertNotNull("no OTP sent", code);
        type(otp, R.id.otpInput, code);
        return follow(RegisterActivity.class);
    }

    /**
     * Pages 0 (the profiles the front camera takes as the customer looks right, left and blinks, then the selfie), 1
     * (card) and 2 (details, income, ID document, e-mail); Next pressed on page 2.
     */
    static void details(RegisterActivity reg, String email) {
        page(NewCustomerFragment0.class);
        // pictures an earlier registration on this phone left are taken again
        if (reg.findViewById(R.id.redo_text).isShown()) reg.findViewById(R.id.redo_text).performClick();
        await(() -> BackCamera.scanning(reg.getApplication()), "the front camera");
        BackCamera.frames(reg.getApplication(), liveness);
        View shutter = reg.findViewById(R.id.takePhoto).findViewById(R.id.imgButton);
        await(shutter::isShown, "the selfie's camera button");
        touch(shutter);
        ImageView selfie = reg.findViewById(R.id.selfie);
        await(() -> selfie.getScaleType() == ImageView.ScaleType.MATRIX, "the selfie as framed on the page");
        next();
        page(NewCustomerFragment1.class);
        pin(reg, reg.findViewById(R.id.cardPin), PIN);
        pin(reg, reg.findViewById(R.id.cardPinConfirm), PIN);
        next();
        page(NewCustomerFragment2.class);
        // the names on the ID: the first name is the preferred one (the device's users must have distinct names)
        type(reg, R.id.fullNames, ((TextView) reg.findViewById(R.id.preferredname)).getText() + " Grace");
        type(reg, R.id.surname, "Mokoena");
        type(reg, R.id.emailaddress, email);
        type(reg, R.id.emailaddress_confirm, email);
        choose(reg, R.id.taptoedit_funds, 0);
        choose(reg, R.id.taptoedit_wealth, 0);
        idDocument(reg);
        next();
    }

    /** Page 3: a house, the card delivered there or collected (the delivery option chosen). */
    static void address(RegisterActivity reg, int delivery) {
        page(NewCustomerFragment3.class);
        select(reg, R.id.res_dwelling_option, 1);
        type(reg, R.id.selected_res_address_2, "12 Long Street");
        type(reg, R.id.selected_res_address_3, "Gardens");
        select(reg, R.id.res_province, 9);
        type(reg, R.id.selected_res_address_4, "8001");
        select(reg, R.id.cardDeliveryOption, delivery);
    }

    /** The clip opens the document camera; the ID book is picked from the gallery; the page gets it back. */
    private static void idDocument(RegisterActivity reg) {
        touch(reg.findViewById(R.id.attach_clip));
        ShadowActivity.IntentForResult toCamera = shadowOf(reg).getNextStartedActivityForResult();
        ActivityController<? extends Activity> registration = controllers.get(reg);
        registration.pause().stop();
        NewCameraXActivity camera = Robolectric.buildActivity(NewCameraXActivity.class, toCamera.intent).setup().get();
        ListView kinds = camera.findViewById(R.id.camerax_doc_type);
        kinds.performItemClick(null, 4, kinds.getItemIdAtPosition(4));
        camera.findViewById(R.id.camerax_attach).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(reg).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // the camera, its permission request and the gallery were handled above: none stays queued for a later wait
        shadowOf(reg.getApplication()).clearNextStartedActivities();
        registration.restart().resume();
        await(() -> ((RecyclerView) reg.findViewById(R.id.idAttachmentView)).getAdapter() != null,
                "the ID document on page 2");
    }

    /** The picker the page opens: its first point tapped and selected; the page gets it back. */
    private static PargoPickupLocation firstPickupPoint(RegisterActivity reg) {
        ShadowActivity.IntentForResult[] toPicker = new ShadowActivity.IntentForResult[1];
        await(() -> (toPicker[0] = shadowOf(reg).getNextStartedActivityForResult()) != null
                && toPicker[0].intent.getComponent().getClassName().equals(CourierPickupActivity.class.getName()), "the pickup point picker");
        CourierPickupActivity picker = Robolectric.buildActivity(CourierPickupActivity.class, toPicker[0].intent).setup().get();
        RecyclerView points = picker.findViewById(R.id.listview);
        // the list laid out as the screen shows it
        points.measure(0, 0);
        points.layout(0, 0, 480, 800);
        points.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.submit_btn).performClick();
        shadowOf(reg).receiveResult(toPicker[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the picker was handled above: it stays queued for no later wait
        shadowOf(reg.getApplication()).clearNextStartedActivities();
        idle();
        return (PargoPickupLocation) shadowOf(picker).getResultIntent().getSerializableExtra("location");
    }

    /** Opens the source popup behind the given "tap to edit" and ticks one line. */
    private static void choose(Activity a, int tapToEdit, int line) {
        a.findViewById(tapToEdit).performClick();
        idle();
        ListView list = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(1);
        list.performItemClick(list.getAdapter().getView(line, null, list), line, list.getItemIdAtPosition(line));
        idle();
    }

    /** Waits for the given registration page to show. */
    private static void page(Class<? extends Fragment> page) {
        await(() -> {
            Fragment current = RegisterActivity.getInstance().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return page.isInstance(current) && current.isResumed();
        }, page.getSimpleName());
    }

    /** Next (the toolbar's button) pressed once the page enables it. */
    static void next() {
        await(() -> RegisterActivity.submitButton.isEnabled() && RegisterActivity.submitButton.isShown(), "Next enabled");
        RegisterActivity.submitButton.performClick();
        idle();
    }

    /** The PIN typed digit by digit into the screen's PIN view, each box focused as the user taps it. */
    static void pin(Activity a, View pinView, String pin) {
        int[] ids = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};
        for (int i = 0; i < ids.length; i++) {
            EditText digit = pinView.findViewById(ids[i]);
            focus(a, digit);
            digit.setText(pin.substring(i, i + 1));
        }
        idle();
    }

    /** The back key pressed; a screen it finishes is paused, stopped and destroyed, as the system does. */
    static void back(Activity a) {
        a.onBackPressed();
        if (a.isFinishing()) controllers.get(a).pause().stop().destroy();
        idle();
    }

    static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        focus(a, field);
        field.setText(text);
        idle();
    }

    /** The field takes the focus; the window's focus, which Robolectric leaves to the host, follows it. */
    private static void focus(Activity a, View field) {
        field.requestFocus();
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        idle();
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Waits for the app to start an activity of the given class and starts it as the system would. */
    static <T extends Activity> T follow(Class<T> cls) {
        return cls.cast(start(started(cls)));
    }

    /** Waits for the app to start an activity of the given class (others it starts meanwhile are passed over); its intent. */
    static Intent started(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // the main looper runs first: what the screen on top still has to do is done before the next one starts
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started; on " + shown.getClass().getSimpleName());
    }

    /** The phone has a location fix there, and the app may read it. */
    static void locatedAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static boolean refreshed(Application app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(UpdateLoginTaskCountWorker.class.getName()).get()
                    .stream().allMatch(work -> work.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void await(BooleanSupplier condition, String what) {
        await(condition, what, 30);
    }

    static void await(BooleanSupplier condition, String what, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Activity start(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            shown = controller.get();
            controllers.put(shown, controller);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return shown;
    }

    /** The host's part before the first activity of a test (once per application). */
    static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        if (prepared != app) {
            try {
                AppRunner.prepare(app);
                BackCamera.install(app);
                BackCamera.front(app);
                if (photo == null) {
                    photo = face(0, 18, "jpg");
                    File shut = face(0, 3, "png");
                    liveness = new File[]{face(-70, 18, "png"), face(70, 18, "png"), shut, shut, shut, face(0, 18, "png")};
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            prepared = app;
        }
        return app;
    }

    /**
     * A face as the camera sees it: a face-coloured oval on a light background, its dark eyes as tall as given (3
     * shut, 18 open) and moved across by shift (to the picture's left as the customer looks right).
     */
    private static File face(int shift, int eyes, String type) throws Exception {
        BufferedImage image = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xDDE6EE));
        g.fillRect(0, 0, 480, 640);
        g.setColor(new Color(0xB07850));
        g.fillOval(120, 140, 240, 320);
        g.setColor(new Color(0x202020));
        g.fillOval(195 + shift, 268 - eyes / 2, 30, eyes);
        g.fillOval(255 + shift, 268 - eyes / 2, 30, eyes);
        g.dispose();
        File file = File.createTempFile("camera", "." + type);
        file.deleteOnExit();
        ImageIO.write(image, type, file);
        return file;
    }

    /** A valid South African ID number, new on each call: YYMMDD, sequence, citizen, 8, Luhn check digit. */
    static String idNumber(String cell) {
        int n = made.incrementAndGet();
        String body = String.format("%02d%02d%02d%s08", 60 + n % 30, 1 + n / 30 % 12, 1 + Integer.parseInt(cell.substring(cell.length() - 2)) % 28,
                cell.substring(cell.length() - 4));
        return withCheckDigit(body);
    }

    /** The digits with their Luhn check digit appended (an ID number's last digit). */
    static String withCheckDigit(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            int d = body.charAt(body.length() - 1 - i) - '0';
            if (i % 2 == 0) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return body + (10 - sum % 10) % 10;
    }
}
