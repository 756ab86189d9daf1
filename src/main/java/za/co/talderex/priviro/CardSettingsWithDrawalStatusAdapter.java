/*
 * Supplies CardWithdrawalStatus values to a view with a drop-down list, such as a Spinner, showing
 * each value's getText() in the android.R.id.text1 TextView of the constructor's layout resource.
 * getView builds the closed item and getDropDownView builds each open-list row the same way. The
 * two differ only in padding: 6 px left and right for both, plus 12 px top and bottom for
 * drop-down rows.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus;

public class CardSettingsWithDrawalStatusAdapter extends ArrayAdapter<CardWithdrawalStatus> {

  private Context               context;
  private int                   resource;
  private List<CardWithdrawalStatus> data;

  public CardSettingsWithDrawalStatusAdapter(Context context, int resource, List<CardWithdrawalStatus> objects) {
    super(context, resource, objects);

    this.data = objects;
    this.context = context;
    this.resource = resource;

  }

  @Override
  public int getCount() {
    // Reads the constructor's list, so later edits to it by the caller change the count.
    return data.size();
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SettingsHolder holder;


    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      // The layout comes from the constructor, so it must contain a TextView with id text1 for the
      // holder to find.
      convertView = inflater.inflate(resource, parent, false);
      holder = new SettingsHolder(convertView);

      convertView.setTag(holder);
    } else {
      holder = (SettingsHolder) convertView.getTag();
    }


    CardWithdrawalStatus item = data.get(position);

    holder.textView.setText(item.getText());
    // Zero vertical padding keeps the closed item compact.
    convertView.setPadding(6, 0, 6, 0);
    return convertView;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    SettingsHolder holder;

    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(resource, parent, false);
      holder = new SettingsHolder(convertView);

      convertView.setTag(holder);
    } else {
      holder = (SettingsHolder) convertView.getTag();
    }

    CardWithdrawalStatus item = data.get(position);

    holder.textView.setText(item.getText());

    // Drop-down rows get 12 px top and bottom, making them taller than the closed item.
    convertView.setPadding(6, 12, 6, 12);

    return convertView;
  }

  /**
   * Holds the text view, looked up once per inflated view.
   */
  private class SettingsHolder {
    TextView textView;

    SettingsHolder(View view) {
      textView = (TextView) view.findViewById(android.R.id.text1);

    }
  }
}
