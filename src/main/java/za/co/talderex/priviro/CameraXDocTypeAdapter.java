/*
 * Fills a list or spinner with one row per IdDocType, showing a fixed label and a drawing for that
 * document. getView reuses a recycled row and the ViewHolder stored in its tag, then picks the
 * text and image with a switch on the item at that position. Front and back variants of the ID
 * card and the driving licence share one label and one image, so both sides look the same.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;

public class CameraXDocTypeAdapter extends ArrayAdapter<IdDocType> {
    private Context context;
    private List<IdDocType> data;
    private int resource;

    /**
     * The list is handed to the superclass, which sets the row count, and is also kept in data so
     * getView can read items by position.
     */
    public CameraXDocTypeAdapter(Context context, int resource, List<IdDocType> objects) {
        super(context, resource, objects);
        this.context = context;
        data = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled one is passed in; its holder goes into the tag
        // so later calls skip findViewById.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resource, parent,false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }


        // An IdDocType not listed here leaves the text and image unchanged, which for a recycled
        // row are those of the item it last showed.
        switch (data.get(position)) {
            case ID_BOOK:
                holder.textView.setText("Green ID book");
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.raw.drw_sa_idbook));
                break;
            case ID_CARD_BACK:
            // Front and back fall through to one case, so both show the same label and drawing.
            case ID_CARD_FRONT:
                holder.textView.setText("SA ID card");
                holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.raw.dwg_sa_idcard));
                break;
            case DRIVERS_LICENSE_BACK:
            case DRIVERS_LICENSE_FRONT:
                holder.textView.setText("SA driving license");

                holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.raw.dwg_sa_drivers));
                break;
            case PASSPORT:
                holder.textView.setText("SA passport");
                holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.raw.dwg_sa_passport));
                break;
            case BIRTH_CERTIFICATE:
                holder.textView.setText("Birth certificate");
                holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.raw.dwg_birth_cert));
                break;
        }
        return row;
    }

    /**
     * Caches the row's image and label views; the row layout must contain R.id.imageview and
     * R.id.document_label.
     */
    private class ViewHolder{
        ImageView image;
        TextView textView;

        ViewHolder(@NonNull View itemView) {
            image = itemView.findViewById(R.id.imageview);
            textView = itemView.findViewById(R.id.document_label);
        }
    }
}
