/*
 * Extends the personal cheque first page with one entry point, addButtonClicked, which receives
 * the staff dialog's result. It builds a staff record from the intent extras with a placeholder
 * image. It then either appends the record to the staff list of the request held by
 * SharedAddBusinessCheckModel or replaces an entry in that list, and republishes the request.
 * Nothing is changed or published when the request or action is missing, when a duplicate is
 * added, or when an edit position is out of range.
 */
package za.co.talderex.priviro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * First page of the add-cheque-account flow: AddPersonalCheckFragment1's page (name, picture, opening
 * transfer); the support staff chosen in the add/edit staff dialog arrive here through
 * addButtonClicked and go into the shared request's staff list.
 */
public class AddCheckAccountFragment1 extends AddPersonalCheckFragment1 {

    public static AddCheckAccountFragment1 create(Bundle args) {
        AddCheckAccountFragment1 fragment = new AddCheckAccountFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * "addcheck_add_staff" adds a person unless one with the same country code and number is
     * there already; "addcheck_edit_staff" replaces the person in slot "position" (1 or 2).
     */
    public void addButtonClicked(Intent intent) {
        // The model is taken from the activity scope, so this staff list is the one the other
        // pages and the activity read.
        SharedAddBusinessCheckModel model = new ViewModelProvider(requireActivity()).get(SharedAddBusinessCheckModel.class);
        TypeOfBusinessCheckAccountRequest request = model.getRequest().getValue();
        if (request == null || intent.getAction() == null) {
            return;
        }
        // A request that has never had staff gets an empty list here, so the add and edit branches
        // below need no null checks.
        if (request.getStaffList() == null) {
            request.setStaffList(new ArrayList<>());
        }

        TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();
        staff.setName(intent.getStringExtra("staff_name"));
        staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
        staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
        staff.setStaffType(intent.getStringExtra("staff_role"));
        // A staff record that arrives without a "status" extra counts as newly invited.
        staff.setStatus(intent.hasExtra("status") ? intent.getStringExtra("status") : "Invited");
        // From API 33 the typed getSerializableExtra is used; earlier releases only have the
        // untyped form, which is cast here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            staff.setBusinessType(intent.getSerializableExtra("businessType", BusinessType.class));
        } else {
            staff.setBusinessType((BusinessType) intent.getSerializableExtra("businessType"));
        }
        // Every staff record gets the same placeholder image: empty bytes, not marked as a face,
        // with the id "defaultPerson".
        Image image = new Image();
        image.setImageBytes(new byte[]{});
        image.setFace(false);
        image.setImageId("defaultPerson");
        staff.setImage(image);

        // The position is 1-based; a missing extra gives -1, which fails the range check for an
        // edit.
        int position = intent.getIntExtra("position", -1);
        if (intent.getAction().equals("addcheck_add_staff")) {
            // Duplicates are matched on country code joined to number only, so "27" plus
            // "821234567" matches any entry holding those two parts, whatever its name or role.
            String inphone = staff.getPhoneCountryCode() + staff.getPhoneNumber();
            for (TypeOfAccountStaffAndStatus s : request.getStaffList()) {
                if (inphone.equals(s.getPhoneCountryCode() + s.getPhoneNumber())) {
                    return;
                }
            }
            request.getStaffList().add(staff);
        } else if (intent.getAction().equals("addcheck_edit_staff")
                && position >= 1 && position <= request.getStaffList().size()) {
            // Slot 1 maps to list index 0; position 2 in a two-person list replaces the second
            // entry.
            request.getStaffList().set(position - 1, staff);
        } else {
            return;
        }
        // This line is reached only after a real add or replace, so observers refresh only on an
        // actual change.
        model.select(request);
    }
}
