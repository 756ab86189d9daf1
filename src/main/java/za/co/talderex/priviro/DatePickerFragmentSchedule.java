/*
 * Shows a date picker that opens on the Date passed as the "date" argument, or on today when none
 * is given, and reports the chosen date to the host. onAttach captures the host callback and the
 * arguments before onCreateDialog runs. On selection, the year, month and day travel in an Intent
 * whose action is the fragment's tag.
 */
package za.co.talderex.priviro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragmentSchedule extends AppCompatDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private DatePickerFragmentSchedule thisFragment = this;
    private OnDateDataReceived dateDataReceived;
    private Bundle data;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar calendar = Calendar.getInstance();

        if (thisFragment.data != null) {

            System.out.println("Setting date...");

            Date date = (Date) data.getSerializable("date");
            if (date != null) calendar.setTime(date);

        }

        int day = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        return new DatePickerDialog (getActivity(), thisFragment, year, month, day);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnDateDataReceived, or this cast throws.
        dateDataReceived = (OnDateDataReceived) context;
        thisFragment.data = getArguments();

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Without a tag nothing is reported; the tag becomes the intent action, so a host with
        // several pickers can tell them apart.
        if (getTag() != null)
        {
            Intent intent = new Intent();
            intent.setAction(getTag());
            intent.putExtra("dateY", year);
            // The month stays zero-based, as the picker delivers it.
            intent.putExtra("dateM", month);
            intent.putExtra("dateD", day);

            dateDataReceived.onDateSelected(intent);
        }
    }

    public interface OnDateDataReceived {
        void onDateSelected(Intent intent);
    }
}
