/*
 * Robolectric tests for screens no menu route reaches, each opened with Robolectric.buildActivity
 * or AppRunner and the explicit intent, action and extras its code reads. The tests fake the
 * outside world through Robolectric shadows. They deliver results for activities started for a
 * result, register a contacts picker with the package manager, and install a one-row contacts
 * ContentProvider. Each test then checks the screen's own outcome: the camera bound to the
 * preview, the recorded video copied to the requested path, a contact's number in local form, the
 * business-owner result bundle, the chosen service URL written to default SharedPreferences, and a
 * relationship banker saved and read back.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** The screens no route reaches, each opened by the explicit intent its code expects and doing its own job. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {

    /**
     * Runs once for the class, before any test.
     */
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
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        Activity screen = Robolectric.buildActivity(CameraXTest.class).setup().get();
        screen.findViewById(R.id.btn_camera_start).performClick();
        PreviewView preview = screen.findViewById(R.id.preview_view);
        // the front camera (not the back one) bound to a preview, whose picture the view shows
        Customers.await(() -> Integer.valueOf(CameraSelector.LENS_FACING_FRONT).equals(BackCamera.previewing(app())) && preview.getChildCount() > 0,
                "the front camera's picture in the preview");
    }

    @Test
    public void cameraActivityKeepsTheRecordedVideo() throws Exception {
        // The screen is told to keep its video at this path through the "videoPath" extra.
        File video = File.createTempFile("biometrics", ".mp4");
        Activity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app(), CameraActivity.class)
                .putExtra("videoPath", video.getAbsolutePath()).putExtra("readoutString", "My name is Lerato")).setup().get();
        // Record, under the text to read out: the phone's camera app records and hands back its video
        ViewGroup page = camera.findViewById(R.id.container);
        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
        // The click must have started the platform's video-capture action for a result.
        ShadowActivity.IntentForResult toRecorder = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, toRecorder.intent.getAction());
        File recorded = File.createTempFile("recorded", ".mp4");
        // These are a few bytes whose exact copy is checked below.
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The recorder's answer is delivered as a file Uri pointing at the recorded video.
        shadowOf(camera).receiveResult(toRecorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result names the requested videoPath, not the recorder's file, and its bytes must
        // match the recorded file's.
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
        // The provider is registered under the contacts authority, so the screen's query on the
        // picked Uri reaches Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        Activity invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        // the cell number's label opens the picker; the contact picked comes back
        invite.findViewById(R.id.labelForCellNo).performClick();
        ShadowActivity.IntentForResult toContacts = shadowOf(invite).getNextStartedActivityForResult();
        shadowOf(invite).receiveResult(toContacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        // The stored "+27 82 117 0201" comes back with the spaces dropped and the +27 replaced by
        // a leading 0, giving "0821170201".
        assertEquals("0821170201", ((EditText) invite.findViewById(R.id.cellno)).getText().toString());
    }

    @Test
    public void businessOwnerIsAdded() {
        Activity owner = Robolectric.buildActivity(BusinessOwnerActivity.class, new Intent(app(), BusinessOwnerActivity.class)
                .setAction("new_business_owner")).setup().get();
        ((EditText) owner.findViewById(R.id.owner_name_input)).setText("Lindiwe");
        ((EditText) owner.findViewById(R.id.owner_phone_input)).setText("0721170301");
        ((Spinner) owner.findViewById(R.id.ownerphone_country)).setSelection(1); // Botswana
        // Tapping the authoriser row ticks it; the amount above which the owner authorises is
        // filled in after that.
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
        // The country picked at spinner position 1 is returned as its dialling code, 267.
        assertEquals("267", data.getString("ownerPhoneIDD"));
        assertTrue(data.getBoolean("ownerIsAuthorisor"));
        // A delta of 0 demands the exact double parsed from "5000".
        assertEquals(5000d, data.getDouble("authAbove"), 0);
    }

    @Test
    public void businessOwnerIsUpdatedWithTheRolesLeftTicked() {
        OwnerRole member = new OwnerRole();
        member.setPreferredName("Thabo");
        member.setName("Thabo");
        member.setOwnerPhoneNumber("0721170302");
        member.setOwnerPhoneCountryCode("258");
        // List.of is unmodifiable, so the roles are passed as a mutable ArrayList copy.
        member.setOwnerRoleTypes(new ArrayList<>(List.of(OwnerRoleType.CC_MEMBER, OwnerRoleType.A_AUTHORISER)));
        Bundle edited = new Bundle();
        edited.putSerializable("owner", member);
        // The "edit_business_owner" action together with the "owner" bundle makes the screen load
        // the given owner.
        Activity owner = Robolectric.buildActivity(BusinessOwnerActivity.class, new Intent(app(), BusinessOwnerActivity.class)
                .setAction("edit_business_owner").putExtra("owner", edited)).setup().get();
        // the authoriser role unticked, the member role kept
        ListView roles = owner.findViewById(R.id.owner_roles);
        // Clicking row 1 (the second role, authoriser) unticks it; getView builds the row the
        // click is made on.
        roles.performItemClick(roles.getAdapter().getView(1, null, roles), 1, 1);
        Customers.idle();
        owner.findViewById(R.id.business_owner_btn_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        Bundle data = shadowOf(owner).getResultIntent().getBundleExtra("data");
        List<TypeOfOwnerRole> kept = (List<TypeOfOwnerRole>) data.getSerializable("ownerRoles");
        assertEquals(1, kept.size());
        // Only the member role is left, reported under its display name.
        assertEquals("Member", kept.get(0).getRole());
    }

    @Test
    public void businessOwnerIsUpdatedWithTheirCountry() {
        OwnerRole member = new OwnerRole();
        member.setPreferredName("Neo");
        member.setName("Neo");
        member.setOwnerPhoneNumber("0721170303");
        member.setOwnerPhoneCountryCode("267"); // Botswana
        member.setOwnerRoleTypes(new ArrayList<>(List.of(OwnerRoleType.CC_MEMBER)));
        Bundle edited = new Bundle();
        edited.putSerializable("owner", member);
        Activity owner = Robolectric.buildActivity(BusinessOwnerActivity.class, new Intent(app(), BusinessOwnerActivity.class)
                .setAction("edit_business_owner").putExtra("owner", edited)).setup().get();
        Customers.idle();
        owner.findViewById(R.id.business_owner_btn_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        // The country code given with the owner comes back unchanged after a save with no edits.
        assertEquals("267", shadowOf(owner).getResultIntent().getBundleExtra("data").getString("ownerPhoneIDD"));
    }

    @Test
    public void chosenServiceUrlBecomesMainUrlAndReturnsToTheOpener() {
        // Startup's "change URL" link (which Startup hides) opens the screen so
        Activity a = Robolectric.buildActivity(ServiceURLActivity.class, new Intent(app(), ServiceURLActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("fromStartup")).setup().get();
        Spinner services = a.findViewById(R.id.service_url);
        // Position 1 of the service spinner is chosen.
        services.setSelection(1);
        Customers.idle();
        a.findViewById(R.id.btnSave).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The saved URL is entry 1 of url_endpoints, so the spinner's positions must line up with
        // that array.
        assertEquals(app().getResources().getStringArray(R.array.url_endpoints)[1], prefs.getString("MAIN_URL", null));
        assertEquals(services.getItemAtPosition(1).toString(), prefs.getString("URL_NAME", null));
        // Because the action was "fromStartup", saving goes on to StartupActivity.
        assertEquals(StartupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relationshipBankerIsAdded() throws Exception {
        TypeOfUser user = Customers.register("Rob", "821170103");
        // the last document the bank requires (proof of address), from the cheque tile's Documents: the customer is verified
        Activity docs = AppRunner.start(TileMenuJobTest.fromTile(Customers.logIn(user), "Cheque account", "t_documents", FICADocsActivity.class));
        // The documents upload ends with proof of address, after which the account's KYC status is
        // expected to read "Verified".
        ProfileJobTest.proofOfAddress(docs);
        // the next login's profile says so: Add Account's bankers option (which Add Account hides) would offer the
        // verified primary cheque account, and its Add opens the screen for it so
        Activity accounts = Customers.logIn(user);
        // A one-element array lets the lambda below store the match, since lambdas can only
        // capture effectively final locals.
        ProfileAccount[] cheque = new ProfileAccount[1];
        Customers.await(() -> {
            CustomerProfile profile = ((BZApplication) accounts.getApplication()).getCustomerProfile();
            // While the login's profile is still null, an empty list is scanned and the poll just
            // tries again.
            for (ProfileAccount pa : profile == null ? List.<ProfileAccount>of() : profile.getProfileAccounts())
                if (pa.isMandatedOfficial() && pa.isPrimaryAccount() && "Verified".equals(pa.getKycStatus())
                        && pa.getAccounttype() == AccountType.CHECK.ordinal()) cheque[0] = pa;
            return cheque[0] != null;
        }, "the verified cheque account", 20);
        Intent intent = new Intent(app(), AddRelationshipBankersActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("currentProfile", cheque[0].getAccountid()).setAction("za.co.talderex.fromaddaccount");
        AddRelationshipBankersActivity bankers = (AddRelationshipBankersActivity) AppRunner.start(intent);
        // The static roles list must be loaded too, because the dialog's role spinner is filled
        // from it.
        Customers.await(() -> bankers.findViewById(R.id.tile_support_image_1) != null && AddRelationshipBankersActivity.relationshipBankerRoles != null,
                "the bankers' slots and roles", 20);
        bankers.findViewById(R.id.tile_support_image_1).performClick();
        Customers.idle();
        // The add-staff dialog is found by its tag, and its fields are filled on the dialog's own
        // view.
        DialogFragment dialog = (DialogFragment) bankers.getSupportFragmentManager().findFragmentByTag("editcheck_add_staff");
        ((EditText) dialog.getDialog().findViewById(R.id.staff_name)).setText("Ben Banker");
        ((EditText) dialog.getDialog().findViewById(R.id.staff_phone)).setText("0821170199");
        ((Spinner) dialog.getDialog().findViewById(R.id.staff_role)).setSelection(1);
        dialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        Button submit = bankers.findViewById(R.id.submit_btn);
        // the banker shows in the slot once looked up
        Customers.await(() -> !bankers.relationshipBankers.isEmpty() && "Update".contentEquals(submit.getText()), "the banker looked up", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        // The same intent starts a fresh screen, which must load the saved banker from the server.
        AddRelationshipBankersActivity again = (AddRelationshipBankersActivity) AppRunner.start(intent);
        Customers.await(() -> !again.relationshipBankers.isEmpty(), "the banker read back", 20);
        // Only the digits after the leading 0 are compared, so the check holds whatever prefix the
        // number is stored with.
        assertTrue(again.relationshipBankers.get(0).getPhoneNumber().endsWith("821170199"));
        // the banker's slot is named as saved
        TextView name = ProfileJobTest.waitForView(again, R.id.support1_title);
        Customers.await(() -> "Ben Banker".contentEquals(name.getText()), "the banker's name", 20);
    }

    /** The phone's contacts: one, saved with the number in international form. */
    private static final class Contacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric's create() complete registration.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection, selection and Uri are all ignored; every query returns one row
            // holding only the NUMBER column.
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            rows.addRow(new Object[]{"+27 82 117 0201"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining members are inert, since the screen only reads from this provider.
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
        // This is the application Robolectric creates for the test, used for intents, shadows and
        // preferences.
        return RuntimeEnvironment.getApplication();
    }
}
