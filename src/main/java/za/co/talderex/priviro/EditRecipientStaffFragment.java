/*
 * Dialog fragment that lists the support staff accounts from the "availableStaff" argument, each
 * row with a check mark, and returns the ticked ones. Rows start ticked when their account id
 * appears in the "selectedStaff" argument. Tapping a row flips its check mark on the row view
 * itself. Save reads the check marks from the visible row views, passes the chosen accounts in an
 * Intent to the calling activity's save, and dismisses. Arguments must also carry the layout id
 * under "content_view"; the save button is only wired when the fragment is shown with the tag
 * "editrecipient_staff".
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import za.co.talderex.priviro.types.SupportStaffAccountType;

public class EditRecipientStaffFragment extends AppCompatDialogFragment {
    private final String TAG = "EDIT_RECIPIENTSTAFF_FRAGMENT";
    /**
     * Holds the instance most recently built by create.
     */
    private static EditRecipientStaffFragment thisFragment;

    private Activity callingActivity;
    private ListView staffList;
    private List<SupportStaffAccountType> selectedStaff;
    private List<SupportStaffAccountType> availableStaff;

    private static final String PARAM_CONTENT_VIEW = "content_view";
    private AddEditRecipientStaffInterface thisInterface;

    /**
     * Dismisses without calling save, so the caller's selection is unchanged.
     */
    View.OnClickListener clickOnClose = v -> getDialog().dismiss();

    View.OnClickListener saveEdits = v -> {
        Intent recipientDetailsIntent = new Intent();

        selectedStaff = new ArrayList<>();
        // Only child views exist for visible rows, so a row scrolled out of view is never read,
        // even if it was ticked.
        for (int i =0; i < staffList.getChildCount(); i++) {
            View childView = staffList.getChildAt(i);
            CheckedTextView itemSelectedCheckBox = childView.findViewById(R.id.itemselected);
            if (itemSelectedCheckBox.isChecked()) {
                // The child index is offset by the first visible position: with position 5 at the
                // top, child 2 maps to adapter item 7.
                SupportStaffAccountType staffAccount = (SupportStaffAccountType) staffList.getAdapter().getItem(staffList.getFirstVisiblePosition() + i);
                selectedStaff.add(staffAccount);
            }
        }
        recipientDetailsIntent.putExtra("selectedStaff", (Serializable) selectedStaff);
        // thisInterface is assigned only in onAttach's AddSendMoneyDetailsActivity branch.
        thisInterface.save(recipientDetailsIntent);
        dismiss();
    };

    /**
     * Stores the arguments that onCreateView reads for the staff lists and the layout id.
     */
    public static EditRecipientStaffFragment create(Bundle arguments) {
        thisFragment = new EditRecipientStaffFragment();
        thisFragment.setArguments(arguments);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle params = getArguments();
        if (params != null) {
            availableStaff = (List<SupportStaffAccountType>) params.getSerializable("availableStaff");
            selectedStaff = (List<SupportStaffAccountType>) params.getSerializable("selectedStaff");
        }

        // params is used here outside the null check, so the fragment needs arguments; without
        // them this line throws.
        View view = inflater.inflate(params.getInt(PARAM_CONTENT_VIEW), container, false);

        Toolbar toolbar = view.findViewById(R.id.generic_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Drawable drawableLeft = ContextCompat.getDrawable(getActivity(), R.drawable.ic_downarrow_open);
        Drawable drawableRight = ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit_save);
        Drawable wrappedDrawableLeft = DrawableCompat.wrap(drawableLeft);
        Drawable wrappedDrawableRight = DrawableCompat.wrap(drawableRight);
        DrawableCompat.setTint(wrappedDrawableLeft, ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        DrawableCompat.setTint(wrappedDrawableRight, ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        TextView title = view.findViewById(R.id.toolbar_title);
        ImageView btnSaveDetails = toolbar.findViewById(R.id.func_button);
        ImageView closeButton = toolbar.findViewById(R.id.func_button_1);
        closeButton.setVisibility(View.VISIBLE);
        Button btnAction = toolbar.findViewById(R.id.btnConfirm);
        btnAction.setVisibility(View.GONE);
        staffList = view.findViewById(R.id.support_staff_grid);

        // getTag is the tag passed when the dialog was shown; with any other tag, the save button
        // keeps no listener.
        if (getTag().equals("editrecipient_staff")) {
            title.setText("Select staff with access:");
            btnSaveDetails.setImageDrawable(wrappedDrawableRight);
            btnSaveDetails.setOnClickListener(saveEdits);
        }

        // The weight of 12 lets the title take most of the toolbar row next to the two icon
        // buttons.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 12f);
        title.setLayoutParams(layoutParams);

        closeButton.setImageDrawable(wrappedDrawableLeft);
        closeButton.setOnClickListener(clickOnClose);
        // A row starts ticked when the recipient's staff already has its account, so saving
        // without rechecking keeps that access.
        SupportStaffAccountAdapter staffAccountAdapter = new SupportStaffAccountAdapter(callingActivity, R.layout.list_editrecipient_staff, availableStaff) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                boolean selected = false;
                if (selectedStaff != null) {
                    for (SupportStaffAccountType staff : selectedStaff) {
                        // Uses |= over the whole list, so one matching account id is enough to
                        // tick the row.
                        selected |= staff.getAccountId() == getItem(position).getAccountId();
                    }
                }
                ((CheckedTextView) row.findViewById(R.id.itemselected)).setChecked(selected);
                return row;
            }
        };
        staffList.setAdapter(staffAccountAdapter);
        staffList.setOnItemClickListener(clickOnStaffEntry);

        return view;
    }


    /**
     * The tap flips the row's CheckedTextView and not the ListView's own checked state, which is
     * why only the logged isItemChecked value reads the latter.
     */
    AdapterView.OnItemClickListener clickOnStaffEntry = (parent, v, position, id) -> {
        System.out.println("Is checked? " + staffList.isItemChecked(position));
        // parent.getChildAt takes a child index, so the adapter position is shifted by the first
        // visible position.
        View parentView = parent.getChildAt(position - parent.getFirstVisiblePosition());
        CheckedTextView checkedTextView = parentView.findViewById(R.id.itemselected);
        checkedTextView.setChecked(!checkedTextView.isChecked());
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.w(TAG, context.getClass().getSimpleName());
        // Matched by simple class name. Any other host is cast to AddPayeeDetailsActivity, which
        // throws for a different activity and leaves thisInterface unset for that one.
        if (context.getClass().getSimpleName().equalsIgnoreCase("AddSendMoneyDetailsActivity")) {
            this.callingActivity = (AddSendMoneyDetailsActivity) context;
            this.thisInterface = (AddSendMoneyDetailsActivity) callingActivity;
        } else {
            this.callingActivity = (AddPayeeDetailsActivity) context;
        }
    }
}
