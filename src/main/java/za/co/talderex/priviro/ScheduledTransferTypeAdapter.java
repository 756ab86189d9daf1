/*
 * Shows ScheduleType values in a spinner, labelled by each value's getText(). The closed view and
 * the dropdown rows both inflate the constructor's layout and look up the TextView whose id was
 * passed as textOption; they differ only in padding. Each bind stores a ScheduleTypeHolder in the
 * row's tag, and recycled rows read it back.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

public class ScheduledTransferTypeAdapter extends ArrayAdapter<ScheduleType> {
    /**
     * The constructor casts its Context argument to Activity, so passing anything else fails as
     * soon as the adapter is built.
     */
    private final Activity context;
    private final List<ScheduleType> schedules;
    private int resource;
    /**
     * This is the id of a TextView inside resource, also given to the superclass as its text view
     * id.
     */
    private int textOption;
    private ScheduleTypeHolder holder;

    private int dropdownResource;

    public ScheduledTransferTypeAdapter(Context context, int resource, int textOption, List<ScheduleType> schedules) {

        super(context, resource, textOption, schedules);
        this.context = (Activity) context;
        this.schedules = schedules;
        this.resource = resource;
        this.textOption = textOption;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View schedTypeView = convertView;

        if (schedTypeView == null){
            LayoutInflater layoutInflater = context.getLayoutInflater();
            schedTypeView = layoutInflater.inflate(resource, parent, false);

            holder = new ScheduleTypeHolder(schedTypeView, textOption);
        }
        else{
            holder = (ScheduleTypeHolder) schedTypeView.getTag();
        }

        ScheduleType selectedType = schedules.get(position);

        holder.displayText.setText(selectedType.getText());
        // The closed spinner gets 10 px of left padding only.
        holder.displayText.setPadding(10,0,0,0);

        schedTypeView.setTag(holder);

        return schedTypeView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        View schedTypeView = convertView;

        if (schedTypeView == null){
            LayoutInflater layoutInflater = context.getLayoutInflater();
            // The dropdown inflates the same resource as getView, so a tag written by either
            // method can be cast back by the other.
            schedTypeView = layoutInflater.inflate(resource, parent, false);

            holder = new ScheduleTypeHolder(schedTypeView, textOption);
        }
        else{
            holder = (ScheduleTypeHolder) schedTypeView.getTag();
        }

        ScheduleType selectedType = schedules.get(position);

        holder.displayText.setText(selectedType.getText());
        // Dropdown rows get 15 px left, 10 px top and 15 px bottom padding.
        holder.displayText.setPadding(15, 10,0, 15);

        schedTypeView.setTag(holder);

        return schedTypeView;
    }

    /**
     * Caches the label view found by the id passed in, so a recycled row skips the lookup.
     */
    private class ScheduleTypeHolder{
        TextView displayText;

        ScheduleTypeHolder(View row, int textValue){
            displayText = row.findViewById(textValue);
        }
    }
}
