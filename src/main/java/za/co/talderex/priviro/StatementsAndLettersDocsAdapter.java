/*
 * Spinner adapter that shows each AccountDocumentType by its customer-friendly text. Closed and
 * drop-down rows are built the same way from one layout and reused through a holder stored in the
 * row's tag. They differ only in vertical padding: 0 for the closed row and 15 for drop-down rows.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.external.enums.AccountDocumentType;

public class StatementsAndLettersDocsAdapter extends ArrayAdapter<AccountDocumentType> {

    /**
     * The list given to the constructor, also handed to the superclass; getCount and row binding
     * read it directly.
     */
    private List<AccountDocumentType> data;
    private int resource;
    private Context context;

    // Assign values in the constructor
    public StatementsAndLettersDocsAdapter(Context context, int resource, List<AccountDocumentType> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.data = objects;
        this.context = context;
    }

    // Return the size of the dataset
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentHolder holder;
        View row = convertView;

        // A recycled row already carries its holder in its tag, so the text view is looked up only
        // once per inflated row.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resource, parent, false);
            holder = new DocumentHolder(row);
            row.setTag(holder);
        } else
            holder = (DocumentHolder) row.getTag();

        AccountDocumentType document = data.get(position);


        holder.textView.setText(document.getCustomerFriendlyText());
        row.setPadding(6 , 0, 6 , 0 );
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DocumentHolder holder;
        View row = convertView;

        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resource, parent, false);
            holder = new DocumentHolder(row);
            row.setTag(holder);
        } else
            holder = (DocumentHolder) row.getTag();

        AccountDocumentType document = data.get(position);

        holder.textView.setText(document.getCustomerFriendlyText());
        row.setPadding(6 , 15, 6 , 15 );
        return row;
    }

    /**
     * The row layout must contain a TextView with id android.R.id.text1, which the holder caches.
     */
    private class DocumentHolder {
        private TextView textView;

        DocumentHolder(View view) {
            textView = view.findViewById(android.R.id.text1);
        }
    }
}
