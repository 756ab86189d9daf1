package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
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
        StandIns.start();
    }

    @Test
    public void fileBrowserListsTheFilesOfAFolderThatPassTheFilter() throws Exception {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        new File(docs, "2024").mkdirs();
        for (String name : new String[]{"statement.pdf", "notes.txt", "id.jpg"}) new File(docs, name).createNewFile();
        Activity browser = Robolectric.buildActivity(FileBrowser.class, new Intent(RuntimeEnvironment.getApplication(), FileBrowser.class)
                .putExtra("document", "ID").putExtra("filter", "PDF")).setup().get();
        browser.findViewById(R.id.documentsStorage).performClick();
        ListView files = browser.findViewById(R.id.fileListView);
        assertEquals(1, files.getCount());
        ListView folders = browser.findViewById(R.id.folderView);
        assertEquals(2, folders.getCount()); // "." and 2024
    }

    @Test
    public void confirmationPinsReturnsBothPins() {
        Activity pins = Robolectric.buildActivity(ConfirmationPinsActivity.class).setup().get();
        pin(pins.findViewById(R.id.appPinConfirm), "25814");
        pin(pins.findViewById(R.id.cardPinConfirm), "36925");
        pins.findViewById(R.id.btnSubmitPins).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pins).getResultCode());
        assertEquals("25814", shadowOf(pins).getResultIntent().getStringExtra("AppPIN"));
        assertEquals("36925", shadowOf(pins).getResultIntent().getStringExtra("CardPIN"));
    }

    private static void pin(View pinView, String pin) {
        int[] ids = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};
        for (int i = 0; i < ids.length; i++) ((EditText) pinView.findViewById(ids[i])).setText(pin.substring(i, i + 1));
    }
}
