/*
 * Binds the recipient form to whichever request PayRecipientSaveModel publishes. It uses the edit
 * stream when the activity was started with the edit-recipient action and the add stream
 * otherwise. Each new request object triggers bind, which fills defaults and loads the group, bank
 * or public-recipient, and schedule spinners from the activity's static lists. bind also copies
 * the recipient's values into the fields and attaches listeners that write back into that same
 * recipient. The date fields open DatePickerFragmentSchedule, and the chosen date returns through
 * onDateSelected, which the activity has to forward. calculatePeriod keeps the recipient's day and
 * run count in step with the schedule type and dates after every change to either.
 */
package za.co.talderex.priviro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.PayRecipientSaveModel;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientAccount;
import za.co.torbeto.phoenix.common.global.recipients.Bank;
import za.co.torbeto.phoenix.common.global.recipients.NewRecipient;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

/**
 * The recipient details form of AddPayeeDetailsActivity: group, bank (or public recipient), branch,
 * account number, reference, notifications and the payment schedule. Every input is written
 * straight into the recipient of the request held by PayRecipientSaveModel (the new recipient in
 * add mode, the edited recipient in edit mode), which the activity's save handler then checks.
 * The bank lists, groups and public recipients come from the activity's pre-add query.
 */
public class AddPayeeDetailsFragment extends Fragment {

    /**
     * The pickers are shown under these tags; onDateSelected compares the returned action against
     * them to decide which field the date belongs to.
     */
    private static final String FROM_DATE_PICKER = "za.co.talderex.addpayee.fromdatepicker";
    private static final String TO_DATE_PICKER = "za.co.talderex.addpayee.todatepicker";

    /**
     * The recipient every listener writes into; it is replaced whenever a new request is bound.
     */
    private NewRecipient recipient;
    /**
     * The request last bound to the form. The save handler republishes the same request, which
     * must not rebind the form.
     */
    private Object boundRequest;
    private Spinner groupSpinner;
    private Spinner bankSpinner;
    private Spinner branchSpinner;
    private EditText branchInput;
    private EditText accountInput;
    private EditText referenceInput;
    private EditText emailInput;
    private EditText cellInput;
    private Spinner scheduleSpinner;
    private EditText fromDate;
    private EditText toDate;
    private EditText amountInput;

    public static AddPayeeDetailsFragment newInstance(Bundle args) {
        AddPayeeDetailsFragment fragment = new AddPayeeDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt("content_view"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupSpinner = view.findViewById(R.id.group);
        bankSpinner = view.findViewById(R.id.bank);
        branchSpinner = view.findViewById(R.id.branch_select);
        branchInput = view.findViewById(R.id.branch_input);
        accountInput = view.findViewById(R.id.account_code);
        referenceInput = view.findViewById(R.id.reference);
        emailInput = view.findViewById(R.id.notify_email);
        cellInput = view.findViewById(R.id.notify_cellno);
        scheduleSpinner = view.findViewById(R.id.schedule_when);
        fromDate = view.findViewById(R.id.fromdate);
        toDate = view.findViewById(R.id.todate);
        amountInput = view.findViewById(R.id.amount);

        // The date fields are not focusable, so a tap opens the picker instead of a keyboard, and
        // their text is only ever set from a picked date.
        fromDate.setFocusable(false);
        toDate.setFocusable(false);
        fromDate.setOnClickListener(v -> showDatePicker(fromDate, FROM_DATE_PICKER));
        toDate.setOnClickListener(v -> showDatePicker(toDate, TO_DATE_PICKER));

        PayRecipientSaveModel model = new ViewModelProvider(requireActivity()).get(PayRecipientSaveModel.class);
        // The mode comes from the action of the activity's launch intent, compared without regard
        // to case.
        boolean isEdit = "za.co.torbeto.editrecipient".equalsIgnoreCase(requireActivity().getIntent().getAction());
        if (isEdit) {
            model.getEditData().observe(getViewLifecycleOwner(), item -> {
                // The check is by identity, not equals: a republished request that is the same
                // object is skipped, while a new object is bound again even if its contents are
                // equal.
                if (item != null && item != boundRequest) {
                    boundRequest = item;
                    bind(item.getRecipient());
                }
            });
        } else {
            model.getAddData().observe(getViewLifecycleOwner(), item -> {
                if (item != null && item != boundRequest) {
                    boundRequest = item;
                    bind(item.getNewRecipient());
                }
            });
        }
    }

    /**
     * Fills the form from the recipient and then wires every input to write back into it.
     */
    private void bind(NewRecipient newRecipient) {
        recipient = newRecipient;
        Bundle args = requireArguments();
        // A recipient with no paying account takes "fromInitialAccount" from the arguments;
        // getLong gives 0 when that key is absent.
        if (recipient.getFromAccountNumber() == null)
            recipient.setFromAccountNumber(args.getLong("fromInitialAccount"));
        // A ProfileAccount passed as "recipient" prefills the account number only while none is
        // set, so an existing number is kept.
        if (args.getSerializable("recipient") instanceof ProfileAccount && recipient.getAccountNumber() == 0) {
            ProfileAccount account = (ProfileAccount) args.getSerializable("recipient");
            recipient.setAccountNumber(account.getAccountid());
            if (AddPayeeDetailsActivity.recipientName != null && account.getName() != null)
                AddPayeeDetailsActivity.recipientName.setText(account.getName());
        }
        // A recipient with no schedule defaults to NEVER, and calculatePeriod then hides both date
        // fields.
        if (recipient.getScheduleType() == null)
            recipient.setScheduleType(ScheduleType.NEVER);
        // modeRecipient is a static shared with the activity: "SARS" selects the public-recipient
        // list below and "BANK" selects the bank list.
        AddPayeeDetailsActivity.modeRecipient = RecipientType.PUBLIC_RECIPIENT.equals(recipient.getRecipientType()) ? "SARS" : "BANK";

        List<String> groups = AddPayeeDetailsActivity.groupList != null ? AddPayeeDetailsActivity.groupList : new ArrayList<>();
        groupSpinner.setAdapter(new PayeeGroupAdapter(requireContext(), R.layout.layout_custom_spinner, android.R.id.text1, groups));
        if (recipient.getRecipientGroup() != null && groups.contains(recipient.getRecipientGroup()))
            groupSpinner.setSelection(groups.indexOf(recipient.getRecipientGroup()));
        // The listener reads the same list the adapter holds, so a spinner position maps directly
        // to a group name.
        groupSpinner.setOnItemSelectedListener(new SelectedListener(position -> recipient.setRecipientGroup(groups.get(position))));

        if ("SARS".equals(AddPayeeDetailsActivity.modeRecipient)) bindPublicRecipients();
        else bindBanks();

        // A branch or account number of 0 counts as unset, so the field keeps its current text
        // instead of showing "0".
        setText(branchInput, recipient.getBranchNumber() > 0 ? String.valueOf(recipient.getBranchNumber()) : null);
        setText(accountInput, recipient.getAccountNumber() > 0 ? String.valueOf(recipient.getAccountNumber()) : null);
        setText(referenceInput, recipient.getReference());
        setText(emailInput, recipient.getNotifyEmail());
        setText(cellInput, recipient.getNotifyPhoneNumber());
        // toPlainString writes, for example, 1E+3 as "1000", a form the amount watcher can parse
        // back.
        setText(amountInput, recipient.getAmount() != null ? recipient.getAmount().toPlainString() : null);
        if (recipient.getStartDate() != null) showDate(fromDate, recipient.getStartDate());
        if (recipient.getEndDate() != null) showDate(toDate, recipient.getEndDate());

        // The watchers are attached after the fields are filled, so binding does not write back.
        // Empty or unparseable numbers are stored as 0; for example, "12a" sets branch 0.
        branchInput.addTextChangedListener(new ChangedWatcher(text -> recipient.setBranchNumber(parseInt(text))));
        accountInput.addTextChangedListener(new ChangedWatcher(text -> recipient.setAccountNumber(parseLong(text))));
        referenceInput.addTextChangedListener(new ChangedWatcher(text -> recipient.setReference(text)));
        emailInput.addTextChangedListener(new ChangedWatcher(text -> recipient.setNotifyEmail(text)));
        cellInput.addTextChangedListener(new ChangedWatcher(text -> recipient.setNotifyPhoneNumber(text)));
        amountInput.addTextChangedListener(new ChangedWatcher(text -> {
            try {
                // An empty field stores null, and text BigDecimal cannot read, such as "1,5", also
                // stores null rather than keeping the previous amount.
                recipient.setAmount(text.isEmpty() ? null : new BigDecimal(text));
            } catch (NumberFormatException e) {
                recipient.setAmount(null);
            }
        }));

        // The list holds every ScheduleType in declaration order, so a spinner position maps
        // straight to types.get(position).
        List<ScheduleType> types = new ArrayList<>(Arrays.asList(ScheduleType.values()));
        scheduleSpinner.setAdapter(new RecipientScheduleTypeAdapter(requireActivity(), R.layout.layout_custom_spinner, android.R.id.text1, types));
        // The schedule type is never null here because of the NEVER default above, so indexOf
        // finds it.
        scheduleSpinner.setSelection(types.indexOf(recipient.getScheduleType()));
        scheduleSpinner.setOnItemSelectedListener(new SelectedListener(position -> {
            recipient.setScheduleType(types.get(position));
            calculatePeriod();
        }));
        // Run once after binding so that date visibility and the run count match the loaded
        // recipient before the user picks anything.
        calculatePeriod();
    }

    private void bindBanks() {
        List<Bank> banks = AddPayeeDetailsActivity.bankList != null ? AddPayeeDetailsActivity.bankList : new ArrayList<>();
        bankSpinner.setAdapter(new PayeeBankAdapter(requireContext(), R.layout.layout_custom_spinner, android.R.id.text1, banks));
        // Selects the bank whose id matches the recipient's; with no match, the spinner stays on
        // its first entry.
        for (int i = 0; i < banks.size(); i++)
            if (banks.get(i).getId() == recipient.getBankId()) bankSpinner.setSelection(i);
        bankSpinner.setOnItemSelectedListener(new SelectedListener(position -> {
            Bank bank = banks.get(position);
            recipient.setBankId(bank.getId());
            // A bank with a list of branches offers them; picking one fills in the branch code.
            List<Integer> branches = bank.getBranches() != null ? bank.getBranches() : new ArrayList<>();
            branchSpinner.setVisibility(branches.isEmpty() ? View.GONE : View.VISIBLE);
            branchSpinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.layout_custom_spinner, android.R.id.text1, branches));
            if (branches.contains(recipient.getBranchNumber()))
                branchSpinner.setSelection(branches.indexOf(recipient.getBranchNumber()));
            // A branch code typed earlier that the list lacks is kept until a branch is picked.
            boolean[] keepTyped = {recipient.getBranchNumber() > 0 && !branches.contains(recipient.getBranchNumber())};
            branchSpinner.setOnItemSelectedListener(new SelectedListener(branch -> {
                if (keepTyped[0]) keepTyped[0] = false;
                else branchInput.setText(String.valueOf(branches.get(branch)));
            }));
        }));
    }

    /**
     * Public recipients: the first entry is a prompt, so the save handler's "position 0 means
     * nothing chosen" holds. No bank details are asked for.
     */
    private void bindPublicRecipients() {
        // The prompt entry carries no id; the selection loop starts at 1, so the prompt's id is
        // never read.
        List<PublicRecipientAccount> publicRecipients = new ArrayList<>();
        PublicRecipientAccount prompt = new PublicRecipientAccount();
        prompt.setDescription("Select public recipient");
        publicRecipients.add(prompt);
        if (AddPayeeDetailsActivity.publicRecipientAccountList != null)
            publicRecipients.addAll(AddPayeeDetailsActivity.publicRecipientAccountList);
        bankSpinner.setAdapter(new PayeePublicTypeAdapter(requireContext(), R.layout.layout_custom_spinner, android.R.id.text1, publicRecipients));
        for (int i = 1; i < publicRecipients.size(); i++)
            if (publicRecipients.get(i).getId().equals(recipient.getPublicRecipientId())) bankSpinner.setSelection(i);
        // Choosing position 0, the prompt, clears the public recipient id to null.
        bankSpinner.setOnItemSelectedListener(new SelectedListener(position ->
                recipient.setPublicRecipientId(position > 0 ? publicRecipients.get(position).getId() : null)));
        // Branch and account inputs are only hidden; any values already on the recipient are left
        // as they are.
        branchSpinner.setVisibility(View.GONE);
        branchInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
    }

    private void showDatePicker(EditText field, String tag) {
        DialogFragment picker = new DatePickerFragmentSchedule();
        // The field's tag holds the Date last shown by showDate, passed so the picker can open on
        // it; an empty field passes no arguments.
        if (field.getTag() != null) {
            Bundle args = new Bundle();
            args.putSerializable("date", (Date) field.getTag());
            picker.setArguments(args);
        }
        picker.show(getParentFragmentManager(), tag);
    }

    /**
     * Takes a date from DatePickerFragmentSchedule (through the activity); the action is the tag the
     * picker was shown with.
     */
    public void onDateSelected(Intent data) {
        Calendar aDate = Calendar.getInstance();
        // clear() removes the current time of day, so a stored date is midnight of the picked day.
        // "dateM" goes straight into Calendar.set, which counts months from 0. The defaults apply
        // only when an extra is missing.
        aDate.clear();
        aDate.set(data.getIntExtra("dateY", 2018), data.getIntExtra("dateM", 1), data.getIntExtra("dateD", 1));
        // An action that matches neither tag changes no date, but the period is still
        // recalculated.
        if (FROM_DATE_PICKER.equals(data.getAction())) {
            showDate(fromDate, aDate.getTime());
            recipient.setStartDate(aDate.getTime());
        } else if (TO_DATE_PICKER.equals(data.getAction())) {
            showDate(toDate, aDate.getTime());
            recipient.setEndDate(aDate.getTime());
        }
        calculatePeriod();
    }

    private void showDate(EditText field, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
        field.setText(sdf.format(date));
        // The tag keeps the Date object so the picker can reopen on it, and clearing the error
        // removes any earlier validation message.
        field.setTag(date);
        field.setError(null);
    }

    /**
     * Sets the schedule's day (day of the week for weekly, of the month for monthly, both taken
     * from the start date) and counts the runs from the start date to the end date. A once-off
     * schedule runs once; a schedule of NEVER has neither dates nor runs.
     */
    private void calculatePeriod() {
        ScheduleType type = recipient.getScheduleType();
        // The from date is shown for every type except NEVER; the to date is shown only for the
        // two repeating types.
        fromDate.setVisibility(type == ScheduleType.NEVER ? View.GONE : View.VISIBLE);
        toDate.setVisibility(type == ScheduleType.WEEKLY || type == ScheduleType.MONTHLY ? View.VISIBLE : View.GONE);
        Date start = recipient.getStartDate();
        Date end = recipient.getEndDate();
        int occurrences = 0;
        int day = 0;
        if (type == ScheduleType.ONCE_OFF && start != null) {
            occurrences = 1;
        } else if ((type == ScheduleType.WEEKLY || type == ScheduleType.MONTHLY) && start != null) {
            Calendar run = Calendar.getInstance();
            run.setTime(start);
            // A start on the 10th of a month gives a monthly day of 10; a start on a Wednesday
            // gives a weekly day of Calendar.WEDNESDAY, which is 4.
            day = type == ScheduleType.WEEKLY ? run.get(Calendar.DAY_OF_WEEK) : run.get(Calendar.DAY_OF_MONTH);
            // With no end date, the day is set but the run count stays at 0.
            if (end != null) {
                // The end is inclusive, and each step is taken from the start rather than from the
                // previous run, so monthly runs from the 31st fall on shorter months' last days
                // without drifting. A weekly schedule ending 14 days after its start counts runs
                // on days 0, 7 and 14, giving 3.
                while (!run.getTime().after(end)) {
                    occurrences++;
                    run.setTime(start);
                    if (type == ScheduleType.WEEKLY) run.add(Calendar.WEEK_OF_YEAR, occurrences);
                    else run.add(Calendar.MONTH, occurrences);
                }
            }
        }
        // NEVER, or a missing start date, leaves both day and run count at 0.
        recipient.setDay(day);
        recipient.setNumberOfOccurrences(occurrences);
    }

    private static void setText(EditText field, String text) {
        // null leaves the field's current text unchanged.
        if (text != null) field.setText(text);
    }

    private static int parseInt(String text) {
        try {
            // The text is trimmed first, so " 250655 " gives 250655; empty, non-digit or
            // out-of-range input such as "3000000000" gives 0, the same as unset.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        // The same rule applies to account numbers: trimmed, with 0 for empty, unparseable or
        // overflowing input.
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A single-method interface, so each spinner handler can be a lambda that takes only the
     * position.
     */
    private interface Selection {
        void selected(int position);
    }

    /**
     * Forwards each selected position to its Selection; a nothing-selected event is ignored, so
     * the recipient keeps its last value.
     */
    private static class SelectedListener implements AdapterView.OnItemSelectedListener {
        private final Selection selection;

        SelectedListener(Selection selection) {
            this.selection = selection;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selection.selected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
