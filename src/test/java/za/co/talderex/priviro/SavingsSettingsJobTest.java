/*
 * Checks the savings-account settings screen end to end. A customer is registered, a savings
 * account is opened through the Add Account screens, and the t_settings entry of its dashboard
 * tile's menu starts AccountSettingsActivity. One test edits the name and goal, confirms, then
 * logs in again to read the stored values. The other presses Next without changes and expects the
 * screen to finish. settingsOfNewSavings serves both and returns the settings page once its goal
 * field exists.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import java.math.BigDecimal;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** A savings account's settings, from its dashboard tile's Settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SavingsSettingsJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void savingsNameAndGoalAreSaved() throws Exception {
        TypeOfUser user = Customers.register("Sia", "821240101");
        Activity settings = settingsOfNewSavings(user);
        Customers.type(settings, R.id._inputText, "House deposit");
        Customers.type(settings, R.id.goal_amount, "5000");
        Button submit = settings.findViewById(R.id.submit_btn);
        submit.performClick();
        // The one button walks the flow by its label. The first click shows the confirmation page
        // labelled Confirm; the second sends the update, and the label becomes Finish once the
        // update is answered.
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "the confirmation page");
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "the update answered");

        // A fresh login fetches the profile again, so the values read are the ones the server
        // stored.
        ProfileAccount saved = AddAccountJobTest.named(Customers.logIn(user), "House deposit");
        // compareTo is used, not equals, because BigDecimal.equals also compares scale: 5000 and
        // 5000.00 differ under equals but compare as 0.
        assertEquals(0, new BigDecimal("5000").compareTo(saved.getSavingsgoalamount()));
    }

    @Test
    public void nextWithNothingChangedCloses() throws Exception {
        Activity settings = settingsOfNewSavings(Customers.register("Sol", "821240102"));
        Button submit = settings.findViewById(R.id.submit_btn);
        submit.performClick();
        // no edit marked the page dirty: the screen closes without the confirmation page or an update
        assertTrue(settings.isFinishing());
    }

    /** Opens a savings account "Rainy day" as Add Account does, then its tile's Settings: the page, loaded. */
    private static Activity settingsOfNewSavings(TypeOfUser user) throws InterruptedException {
        Activity dashboard = Customers.logIn(user);
        // Add Account needs the loaded profile, so it is awaited.
        Customers.await(() -> ((BZApplication) dashboard.getApplicationContext()).getCustomerProfile() != null, "the profile");
        Activity savings = AppRunner.start(AddAccountJobTest.chooseType(AddAccountJobTest.addAccount(dashboard), AccountType.SAVINGS, AddSavingsOrNoticeAccountActivity.class));
        // the page copies the tile's picture 600 ms after its first frame, before the user goes on
        ImageView tile = savings.findViewById(R.id.tile_image);
        // Drawing the tile once into a 1x1 bitmap gives it the first frame the page waits for.
        tile.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Runs up to 200 rounds until the tile's picture is set. Each round moves the looper 2 ms
        // and sleeps 50 ms of real time, about 10 s in all.
        for (int step = 0; step < 200 && tile.getDrawable() == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            Thread.sleep(50);
        }
        // Then 700 ms of looper time passes the 600 ms delay, so the copy has run before the
        // fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ((EditText) savings.findViewById(R.id._inputText)).setText("Rainy day");
        ((EditText) savings.findViewById(R.id.input_transfer_amount)).setText("200");
        Button submit = savings.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "the new account's confirmation");
        ((CheckBox) savings.findViewById(R.id.termsandConditions_checkbox)).setChecked(true);
        // The terms box is ticked before this second click, which opens the account.
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "the account opened");

        // Logging in again shows a dashboard that includes the new account.
        Activity accounts = Customers.logIn(user);
        long id = AddAccountJobTest.named(accounts, "Rainy day").getAccountid();
        GridView grid = accounts.findViewById(R.id.accounts_grid);
        // The wait is for more than one tile, so the dashboard holds more than a single tile
        // before the search.
        Customers.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1, "the dashboard's tiles");
        View tileView = null;
        // Tiles are built through the adapter's getView rather than read from the grid's children,
        // so the match does not depend on which tiles are laid out. The loop ends on the tile
        // whose account id is the new account's.
        for (int i = 0; tileView == null; i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (((TileViewHolder) v.getTag()).getProfileAccount().getAccountid() == id) tileView = v;
        }
        tileView.findViewById(R.id.tileMenu).performClick();
        // The menu is the ListView inside the tile's popup window, opened by the click above.
        ListView menu = (ListView) ((TileViewHolder) tileView.getTag()).getPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuOption) menu.getAdapter().getItem(i)).getFieldName().equals("t_settings"))
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
        // Idling lets the item click's activity start be recorded before Customers.started looks
        // for it.
        Customers.idle();
        Activity settings = AppRunner.start(Customers.started(AccountSettingsActivity.class));
        // The goal field shows that the savings settings page has loaded.
        Customers.await(() -> settings.findViewById(R.id.goal_amount) != null, "the savings settings page");
        return settings;
    }
}
