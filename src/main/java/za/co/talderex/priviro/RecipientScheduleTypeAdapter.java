/*
 * Shows ScheduleType values in a spinner, using each value's getText() as the label. The closed
 * view and the dropdown inflate the same layout and differ only in padding. Recycled rows carry
 * their holder in the view tag, which both methods set again after filling the row.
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

public class RecipientScheduleTypeAdapter extends ArrayAdapter<ScheduleType> {

    private final Activity context;
    private final List<ScheduleType> schedules;
    private int resource;
    private int textOption;
    private int dropdownResource;

    /**
     * Shared across calls and overwritten on every getView or getDropDownView, so it is valid only
     * for the row currently being filled.
     */
    private ScheduleTypeHolder holder;

    private class ScheduleTypeHolder{
        TextView displayText;

        ScheduleTypeHolder(View view,  int textViewId)
        {
            displayText = (TextView)view.findViewById(textViewId);
        }
    }

    public RecipientScheduleTypeAdapter(Context context, int resource, int textViewResourceId, List<ScheduleType> objects) {
        super(context, resource, textViewResourceId ,objects);

        // The constructor casts the Context, so the adapter must be built with an Activity, whose
        // inflater is used for rows.
        this.context = (Activity)context;
        this.schedules = objects;
        this.resource = resource;
        this.textOption = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(resource, parent, false);
            holder = new ScheduleTypeHolder(row, this.textOption);
        }
        else{
            holder = (ScheduleTypeHolder)row.getTag();
        }

        ScheduleType type = schedules.get(position);

        holder.displayText.setText(type.getText());
        holder.displayText.setPadding(10, 0, 0, 0);

        // The tag is set here as well as on inflation, which keeps newly inflated rows readable on
        // reuse.
        row.setTag(holder);

        return  row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(resource, parent, false);
            holder = new ScheduleTypeHolder(row, this.textOption);
        }
        else{
            holder = (ScheduleTypeHolder)row.getTag();
        }

        ScheduleType type = schedules.get(position);
        holder.displayText.setText(type.getText());
        // Dropdown rows get extra top, bottom and left padding over the closed view's (10, 0, 0,
        // 0).
        holder.displayText.setPadding(15, 10, 0, 15);

        row.setTag(holder);

        return row;
    }
}
