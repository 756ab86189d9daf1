package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The screens no route reaches, each opened by the explicit intent its code expects and doing its own job. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void cameraXTestPreviewsTheFrontCamera() throws Exception {
        // the screen asks for nothing: the camera and microphone are allowed already
        BackCamera.install(app());
        BackCamera.front(app());
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity screen = Robolectric.buildActivity(CameraXTest.class).setup().get();
        screen.findViewById(R.id.btn_camera_start).performClick();
        PreviewView preview = screen.findViewById(R.id.preview_view);
        // the front camera (not the back one) bound to a preview, whose picture the view shows
        Customers.await(() -> Integer.valueOf(CameraSelector.LENS_FACING_FRONT).equals(BackCamera.previewing(app())) && preview.getChildCount() > 0,
                "the front camera's picture in the preview");
    }

    @Test
    public void cameraActivityKeepsTheRecordedVideo() throws Exception {
        File video = File.createTempFile("biometrics", ".mp4");
        Activity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app(), CameraActivity.class)
                .putExtra("videoPath", video.getAbsolutePath()).putExtra("readoutString", "My name is Lerato")).setup().get();
        // Record, under the text to read out: the phone's camera app records and hands back its video
        ViewGroup page = camera.findViewById(R.id.container);
        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult toRecorder = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, toRecorder.intent.getAction());
        File recorded = File.createTempFile("recorded", ".mp4");
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(camera).receiveResult(toRecorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(video.getAbsolutePath(), shadowOf(camera).getResultIntent().getStringExtra("filePath"));
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(video.toPath()));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void inviteFriendsTakesAContactsNumberInLocalForm() {
        // the phone has a contacts app to pick a number from
        Intent pick = new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        ResolveInfo contactsApp = new ResolveInfo();
        contactsApp.activityInfo = new ActivityInfo();
        contactsApp.activityInfo.packageName = "com.android.contacts";
        contactsApp.activityInfo.name = "com.android.contacts.PhonePicker";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(pick, contactsApp);
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        Activity invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        // the cell number's label opens the picker; the contact picked comes back
        invite.findViewById(R.id.labelForCellNo).performClick();
        ShadowActivity.IntentForResult toContacts = shadowOf(invite).getNextStartedActivityForResult();
        shadowOf(invite).receiveResult(toContacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        assertEquals("0821170201", ((EditText) invite.findViewById(R.id.cellno)).getText().toString());
    }

    @Test
    public void businessOwnerIsAdded() {
        Activity owner = Robolectric.buildActivity(BusinessOwnerActivity.class, new Intent(app(), BusinessOwnerActivity.class)
                .setAction("new_business_owner")).setup().get();
        ((EditText) owner.findViewById(R.id.owner_name_input)).setText("Lindiwe");
        ((EditText) owner.findViewById(R.id.owner_phone_input)).setText("0721170301");
        ((Spinner) owner.findViewById(R.id.ownerphone_country)).setSelection(1); // Botswana
        owner.findViewById(R.id.is_authorisor_linlayout).performClick();
        ((EditText) owner.findViewById(R.id.owner_authabove_input)).setText("5000");
        Customers.idle();
        owner.findViewById(R.id.business_owner_btn_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        Intent result = shadowOf(owner).getResultIntent();
        assertEquals("new_business_owner", result.getAction());
        Bundle data = result.getBundleExtra("data");
        assertEquals("Lindiwe", data.getString("ownerName"));
        assertEquals("0721170301", data.getString("ownerPhone"));
        assertEquals("267", data.getString("ownerPhoneIDD"));
        assertTrue(data.getBoolean("ownerIsAuthorisor"));
        assertEquals(5000d, data.getDouble("authAbove"), 0);
    }

    /** The phone's contacts: one, saved with the number in international form. */
    private static final class Contacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            rows.addRow(new Object[]{"+27 82 117 0201"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
