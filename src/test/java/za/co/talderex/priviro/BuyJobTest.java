package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** Buying (a saved item, bought from the account) and send money, from the cheque account's tile menu. */
@RunWith(RobolectricTestRunner.class)
public class BuyJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void airtimeForASavedNumber() throws Exception {
        TypeOfUser user = Customers.register("Bongi", "821110601");
        customer(user);
        // The balance before the buy, from the profile the app holds; it is compared later with
        // cheque()'s value after a second log-in.
        BigDecimal before = cheque().getBalance();
        Activity buy = buyScreen();
        // Airtime needs only the recipient's number; the consumer fills the product's own fields
        // before saveItem picks a provider.
        saveItem(buy, "Airtime", "Mom airtime", item -> type(item, R.id.recipient_phone, "0831234567"));
        ((EditText) buy.findViewById(R.id.amount)).setText("30");
        Activity confirm = confirm(buy, BuyConfirmAndThankyouActivity.class);
        // The confirm activity itself turns into the thank-you page after Confirm, so the test
        // watches its toolbar title rather than waiting for another activity.
        Customers.await(() -> "Thank you".contentEquals(((TextView) confirm.findViewById(R.id.toolbar_title)).getText()), "the thank-you page", 20);
        Customers.logIn(user);
        // compareTo is used because BigDecimal.equals also compares scale; for the R1000 balance,
        // 1000.00 − 30 = 970.00 must match a balance written as 970.
        Customers.await(() -> before.subtract(new BigDecimal("30")).compareTo(cheque().getBalance()) == 0, "R30 debited", 20);
    }

    @Test
    public void invalidNotifyNumberKeepsTheItemUnconfirmed() throws Exception {
        customer("Bontle", "821110605");
        Activity buy = buyScreen();
        buy.findViewById(R.id.tile_to_image).performClick();
        // The add tile opens the options screen for a result; Robolectric does not start it, so
        // the test builds it from that intent.
        ShadowActivity.IntentForResult toOptions = shadowOf(buy).getNextStartedActivityForResult();
        Activity options = Robolectric.buildActivity(AddBuyOptionActivity.class, toOptions.intent).setup().get();
        ListView list = options.findViewById(R.id.add_buy_options);
        // Each row whose product is Airtime is clicked; the item screen is then built from the
        // options screen's next started-for-result intent.
        for (int k = 0; k < list.getCount(); k++) {
            if ("Airtime".equals(((BuyProduct) list.getItemAtPosition(k)).getName())) list.performItemClick(list.getChildAt(k), k, list.getItemIdAtPosition(k));
        }
        Activity item = Robolectric.buildActivity(AddBuyItemActivity.class, shadowOf(options).getNextStartedActivityForResult().intent).setup().get();
        Customers.idle();
        type(item, R.id._inputText, "Own airtime");
        type(item, R.id.recipient_phone, "0831234571");
        // A notify number of five digits, against the ten of the valid numbers above, is what the
        // first submit must reject.
        type(item, R.id.notify_cellno, "08312");
        ((Spinner) item.findViewById(R.id.provider)).setSelection(1);
        // Five idle passes let the provider choice's follow-on work settle before submit, as in
        // saveItem.
        for (int k = 0; k < 5; k++) Customers.idle();
        TextView add = item.findViewById(R.id.btnSubmit);
        add.performClick();
        Customers.idle();
        assertEquals("Invalid input - please check numbers", String.valueOf(((EditText) item.findViewById(R.id.notify_cellno)).getError()));
        // In saveItem a valid first click turns the button into Confirm; here it must not, so the
        // item is neither confirmed nor added.
        assertNotEquals("Confirm", add.getText().toString());
    }

    @Test
    public void electricityGivesAToken() throws Exception {
        customer("Busi", "821110602");
        Activity buy = buyScreen();
        saveItem(buy, "Electricity", "Flat power", item -> {
            type(item, R.id.meter_number, "04040404040");
            type(item, R.id.token_phone_no, "0831234568");
        });
        ((EditText) buy.findViewById(R.id.amount)).setText("100");
        Activity confirm = confirm(buy, BuyConfirmAndThankyouActivity.class);
        // The token must be five groups of four digits separated by spaces, such as 1234 5678 9012
        // 3456 7890, in any text view under the token area.
        Customers.await(() -> texts(confirm.findViewById(R.id.tokenNStuff)).stream().anyMatch(t -> t.matches("\\d{4}( \\d{4}){4}")), "the token", 20);
    }

    @Test
    public void amountOverTheLimitIsRefused() throws Exception {
        customer("Bheki", "821110603");
        Activity buy = buyScreen();
        saveItem(buy, "Airtime", "Own airtime", item -> type(item, R.id.recipient_phone, "0831234569"));
        EditText amount = buy.findViewById(R.id.amount);
        // over the R500 a buy may be, within the R1000 balance: the field warns, the bank refuses
        amount.setText("800");
        // The field's error appears as soon as the text is set, before any submit; the test still
        // goes on to confirm to see the bank's own refusal.
        assertEquals("Transaction limit exceeded", String.valueOf(amount.getError()));
        Activity confirm = confirm(buy, BuyConfirmAndThankyouActivity.class);
        // The refusal's row is built in code, so it is found among every text under the window's
        // decor view.
        Customers.await(() -> texts(confirm.getWindow().getDecorView()).contains("System transaction limit exceeded"), "the refusal", 20);
    }

    @Test
    public void sendMoneyCreatesATokenAndDebits() throws Exception {
        TypeOfUser user = Customers.register("Bafana", "821110604");
        customer(user);
        BigDecimal before = cheque().getBalance();
        // AppRunner.start builds Send Money from the intent TileMenuJobTest.fromTile gives for the
        // cheque tile's t_sendmoney entry.
        Activity send = AppRunner.start(TileMenuJobTest.fromTile(Customers.shown, "Cheque account", "t_sendmoney", SendMoneyActivity.class));
        Spinner recipients = send.findViewById(R.id._list);
        Customers.await(() -> recipients.getAdapter() != null && send.findViewById(R.id.loadingPanelonSendMoney).getVisibility() != View.VISIBLE,
                "the recipients", 20);
        addRecipient(send, "Gogo", "0831234570");
        ((EditText) send.findViewById(R.id.amount)).setText("200");
        Activity confirm = confirm(send, SendMoneyConfirmAndThankyouActivity.class);
        // the thank-you page shows the token the recipient collects the cash with
        Customers.await(() -> confirm.findViewById(R.id.token_textview) != null
                && ((TextView) confirm.findViewById(R.id.token_textview)).getText().toString().matches("\\d{12}"), "the token", 20);
        // R200 sent and the R10 fee
        Customers.logIn(user);
        Customers.await(() -> before.subtract(new BigDecimal("210")).compareTo(cheque().getBalance()) == 0, "R210 debited", 20);
    }

    /** Send Money's add tile: a new recipient, named and numbered, added; Send Money gets it back selected. */
    private static void addRecipient(Activity send, String name, String phone) {
        send.findViewById(R.id.tile_to_image).performClick();
        // The intent is kept so the add screen's result can be routed back to Send Money once it
        // finishes.
        ShadowActivity.IntentForResult toAdd = shadowOf(send).getNextStartedActivityForResult();
        Activity add = Robolectric.buildActivity(AddSendMoneyDetailsActivity.class, toAdd.intent).setup().get();
        Customers.idle();
        type(add, R.id._inputText, name);
        type(add, R.id.editPhone, phone);
        add.findViewById(R.id.btnSubmit).performClick();
        Customers.await(add::isFinishing, "the recipient added", 20);
        // Hands the add screen's result code and intent to Send Money, as the system would on
        // return; this is how Send Money gets the new recipient here.
        shadowOf(send).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // selected, and the number looked up (its picture or a phone)
        Spinner recipients = send.findViewById(R.id._list);
        // Position 0 does not count as chosen; the wait also needs the recipient's tile icon set.
        Customers.await(() -> recipients.getSelectedItemPosition() > 0 && ((ImageView) send.findViewById(R.id.to_tile_icon)).getDrawable() != null,
                "the recipient chosen", 20);
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the add screen, opened on the way here
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts under a view (the thank-you screen builds its rows in code). */
    static List<String> texts(View v) {
        // Depth first, a parent before its children, so texts come in layout order; EditTexts and
        // buttons count too, being TextViews.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.addAll(texts(((ViewGroup) v).getChildAt(k)));
        return out;
    }

    private static void customer(String name, String cell) throws Exception {
        customer(Customers.register(name, cell));
    }

    private static void customer(TypeOfUser user) throws Exception {
        Customers.logIn(user);
        // The profile may not hold the accounts yet after logIn, so this waits until cheque()
        // finds a cheque account in it.
        Customers.await(() -> cheque() != null, "the cheque account", 20);
    }

    /** Buy from the dashboard's cheque tile menu; its saved items loaded. */
    private static Activity buyScreen() throws Exception {
        Activity buy = AppRunner.start(TileMenuJobTest.fromTile(Customers.shown, "Cheque account", "t_buy", BuyActivity.class));
        // The saved items count as loaded once the spinner has an adapter and the loading panel is
        // no longer visible.
        Customers.await(() -> ((Spinner) buy.findViewById(R.id._list)).getAdapter() != null
                && buy.findViewById(R.id.loadingPanelonBuy).getVisibility() != View.VISIBLE, "the saved items", 20);
        return buy;
    }

    /** The add tile: the product chosen, the item's name and number filled, added and confirmed; Buy gets it back. */
    private static void saveItem(Activity buy, String product, String itemName, Consumer<Activity> details) throws Exception {
        buy.findViewById(R.id.tile_to_image).performClick();
        ShadowActivity.IntentForResult toOptions = shadowOf(buy).getNextStartedActivityForResult();
        Activity options = Robolectric.buildActivity(AddBuyOptionActivity.class, toOptions.intent).setup().get();
        ListView list = options.findViewById(R.id.add_buy_options);
        int at = -1;
        // The last row whose product matches wins; at stays −1 if none does.
        for (int k = 0; k < list.getCount(); k++) if (product.equals(((BuyProduct) list.getItemAtPosition(k)).getName())) at = k;
        list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
        ShadowActivity.IntentForResult toItem = shadowOf(options).getNextStartedActivityForResult();
        Activity item = Robolectric.buildActivity(AddBuyItemActivity.class, toItem.intent).setup().get();
        Customers.idle();
        ((EditText) item.findViewById(R.id._inputText)).setText(itemName);
        details.accept(item);
        ((Spinner) item.findViewById(R.id.provider)).setSelection(1);
        // Five idle passes let the provider choice's follow-on work settle before the first
        // submit.
        for (int k = 0; k < 5; k++) Customers.idle();
        TextView add = item.findViewById(R.id.btnSubmit);
        add.performClick();
        Customers.idle();
        // The first click validates and turns the button into Confirm; the second click below adds
        // the item.
        assertEquals("Confirm", add.getText().toString());
        add.performClick();
        Customers.await(item::isFinishing, "the item added", 20);
        // Results go back innermost first: the options screen gets the item's result, and only
        // then is its own result read and handed to Buy.
        shadowOf(options).receiveResult(toItem.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        shadowOf(buy).receiveResult(toOptions.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        Customers.await(() -> ((Spinner) buy.findViewById(R.id._list)).getSelectedItem() instanceof BuyItemDetail, "the item chosen", 20);
    }

    /** Submit on Buy (or Send Money), then Confirm on the confirm screen it opens (the device has a location fix). */
    private static Activity confirm(Activity screen, Class<? extends Activity> confirmScreen) throws Exception {
        // A location fix is set before Submit so the confirm screen starts with one.
        Customers.locatedAt(-33.92, 18.42);
        screen.findViewById(R.id.btnSubmit).performClick();
        // Customers.started gives the intent Submit started for the confirm screen's class, and
        // AppRunner.start builds it.
        Activity confirm = AppRunner.start(Customers.started(confirmScreen));
        Customers.idle();
        confirm.findViewById(R.id.btnConfirm).performClick();
        return confirm;
    }

    private static ProfileAccount cheque() {
        // Null until the app holds a customer profile, so callers can poll it.
        if (((BZApplication) app()).getCustomerProfile() == null) return null;
        for (ProfileAccount a : ((BZApplication) app()).getCustomerProfile().getProfileAccounts()) {
            // The account type is stored as an int and compared with the enum's ordinal; the first
            // cheque account found is returned, or null if there is none.
            if (a.getAccounttype() == AccountType.CHECK.ordinal()) return a;
        }
        return null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Send Money's amount begun with its decimal point, as a customer types ".5": the screen takes each key. */
    @Test
    public void sendMoneyAmountBegunWithAPoint() throws Exception {
        customer("Bonolo", "821110631");
        Activity send = AppRunner.start(TileMenuJobTest.fromTile(Customers.shown, "Cheque account", "t_sendmoney", SendMoneyActivity.class));
        Customers.await(() -> send.findViewById(R.id.limits).getVisibility() == View.VISIBLE, "the limits", 20);
        EditText amount = send.findViewById(R.id.amount);
        // setText then append mimics typing "." then "5" key by key, so the screen sees the lone
        // point before the digit.
        amount.setText(".");
        amount.append("5");
        assertEquals(".5", amount.getText().toString());
        assertNull(amount.getError());
    }

    /** Over send money's R3000 a transaction, within the R5000 a day: Send Money refuses it itself. */
    @Test
    public void sendMoneyOverTheTransactionLimitIsRefused() throws Exception {
        customer("Boitumelo", "821110632");
        Activity send = AppRunner.start(TileMenuJobTest.fromTile(Customers.shown, "Cheque account", "t_sendmoney", SendMoneyActivity.class));
        Spinner recipients = send.findViewById(R.id._list);
        Customers.await(() -> recipients.getAdapter() != null && send.findViewById(R.id.limits).getVisibility() == View.VISIBLE,
                "the recipients and limits", 20);
        addRecipient(send, "Malume", "0831234572");
        ((EditText) send.findViewById(R.id.amount)).setText("4000");
        send.findViewById(R.id.btnSubmit).performClick();
        for (int k = 0; k < 5; k++) Customers.idle();
        // The refusal comes as a toast on Send Money itself, before any confirm screen or bank
        // call.
        assertEquals("Limit/s exceeded. Please correct", ShadowToast.getTextOfLatestToast());
        // addRecipient drained the activities started on the way, so any started activity here
        // would be the confirm screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
