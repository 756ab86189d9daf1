/*
 * Robolectric tests that open screens straight from explicit intents and check each one's own
 * behaviour: the file browser's filtered listing, the confirmation-PIN screen's result, the
 * two-factor tester's mailed request, and the test-PIN screen's masking. The servers start once,
 * before any test. The mailed helper follows the mail button through the chooser intent to the
 * attached stream and reads it whole.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens no route reaches, each opened by its explicit intent and doing its own job. */
@RunWith(RobolectricTestRunner.class)
public class LooseScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per class, so every screen built below finds its servers already listening.
        StandIns.start();
    }

    @Test
    public void fileBrowserListsTheFilesOfAFolderThatPassTheFilter() throws Exception {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The folder and files are made before the screen is built, so its first listing already
        // sees them.
        new File(docs, "2024").mkdirs();
        for (String name : new String[]{"statement.pdf", "notes.txt", "id.jpg"}) new File(docs, name).createNewFile();
        Activity browser = Robolectric.buildActivity(FileBrowser.class, new Intent(RuntimeEnvironment.getApplication(), FileBrowser.class)
                .putExtra("document", "ID").putExtra("filter", "PDF")).setup().get();
        // Tapping the documents storage makes the browser list the public Documents folder; with
        // the PDF filter only statement.pdf of the three files passes, so the file list counts 1.
        browser.findViewById(R.id.documentsStorage).performClick();
        ListView files = browser.findViewById(R.id.fileListView);
        assertEquals(1, files.getCount());
        ListView folders = browser.findViewById(R.id.folderView);
        assertEquals(2, folders.getCount()); // "." and 2024
    }

    @Test
    public void confirmationPinsReturnsBothPins() {
        Activity pins = Robolectric.buildActivity(ConfirmationPinsActivity.class).setup().get();
        Customers.pin(pins, pins.findViewById(R.id.appPinConfirm), "25814");
        Customers.pin(pins, pins.findViewById(R.id.cardPinConfirm), "36925");
        // Submitting finishes the screen with RESULT_OK and both PINs returned as the AppPIN and
        // CardPIN extras.
        pins.findViewById(R.id.btnSubmitPins).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pins).getResultCode());
        assertEquals("25814", shadowOf(pins).getResultIntent().getStringExtra("AppPIN"));
        assertEquals("36925", shadowOf(pins).getResultIntent().getStringExtra("CardPIN"));
    }

    @Test
    public void twoFaTesterMailsTheAddUserRequestAsXmlOrJson() throws Exception {
        Activity tester = Robolectric.buildActivity(TwoFAuthenticationActivity.class).setup().get();
        Customers.type(tester, R.id.accountId, "100042");
        Customers.type(tester, R.id.idno, "8001015009087");
        Customers.type(tester, R.id.phone, "0821170401");
        ((RadioButton) tester.findViewById(R.id.radioxml)).setChecked(true);
        // With the XML radio checked, the attachment holds the request with account, ID number and
        // phone in that order.
        assertTrue(mailed(tester).contains("<AddUserRequest><AccountNumber>100042</AccountNumber><IDNumber>8001015009087</IDNumber>"
                + "<PhoneNumber>0821170401</PhoneNumber></AddUserRequest>"));
        ((RadioButton) tester.findViewById(R.id.radioxml)).setChecked(false);
        // Unchecked, the attachment is JSON and must match exactly; the phone number comes before
        // the ID number here.
        assertEquals("{\"AddUserRequest\":{\"AccountNumber\":\"100042\",\"PhoneNumber\":\"0821170401\",\"IDNumber\":\"8001015009087\"}}",
                mailed(tester));
    }

    /** The mail button: the attachment of the mail the chooser is offered, as the chosen mail app reads it. */
    private static String mailed(Activity tester) throws Exception {
        tester.findViewById(R.id.fab_mail).performClick();
        // The started activity is a chooser, so the mail intent itself is its EXTRA_INTENT, and
        // the attachment is that mail's EXTRA_STREAM uri.
        Intent mail = shadowOf(tester).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = tester.getContentResolver().openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty attachment would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void testPinMasksTheDigitsAndATappedBoxCutsThePinBackToIt() {
        Activity pins = Robolectric.buildActivity(ActivityTestPIN.class).setup().get();
        Customers.type(pins, R.id.pin, "123");
        // After three digits, the second box shows the dot drawable in place of the digit.
        assertEquals(R.drawable.ic_pin_dot, shadowOf(((ImageView) pins.findViewById(R.id.pin_2)).getDrawable()).getCreatedFromResId());
        // Tapping the first box cuts the PIN back to that box's length, so "123" becomes "1".
        pins.findViewById(R.id.pin_1).performClick();
        assertEquals("1", ((TextView) pins.findViewById(R.id.pin)).getText().toString());
    }
}
