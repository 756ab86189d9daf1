/*
 * Binds a list of LegalEntity objects to spinner-style rows, showing each entity's name in the
 * layout's text1 view and using its customer id as the item id. Both the closed view and the
 * drop-down rows reuse recycled views through a holder kept in the view tag.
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

import za.co.torbeto.phoenix.common.global.business.dto.LegalEntity;

public class LegalEntityAdapter extends ArrayAdapter<LegalEntity> {
    private Context context;
    private List<LegalEntity> entities;
    /**
     * Layout id for both the closed view and the drop-down rows; it must contain a TextView with
     * id android.R.id.text1, or the holder finds nothing.
     */
    private int resouce;

    public LegalEntityAdapter(Context context, int resource, List<LegalEntity> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resouce = resource;
        this.entities = objects;
    }

    /**
     * Count and items are read directly from the list given to the constructor.
     */
    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public LegalEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are customer ids, so two entities with the same customer id share an id.
        return entities.get(position).getCustomerId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LegalEntityHolder holder;
        if (convertView == null) {
            // context must be an Activity, because the inflater is obtained by casting it.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resouce, parent, false);
            holder = new LegalEntityHolder(convertView);
        } else {
            holder = (LegalEntityHolder) convertView.getTag();
        }

        // New rows need the tag so the next recycle can find their holder; for reused rows this
        // just sets the same holder again.
        convertView.setTag(holder);

        holder.legalEntityName.setText(entities.get(position).getName());
        // Only the closed view gets 10 px of left padding; drop-down rows keep the layout's own
        // padding.
        holder.legalEntityName.setPadding(10, 0, 0, 0);
        holder.legalEntityName.setTextSize(14);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LegalEntityHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resouce, parent, false);
            holder = new LegalEntityHolder(convertView);
        } else {
            holder = (LegalEntityHolder) convertView.getTag();
        }

        convertView.setTag(holder);

        holder.legalEntityName.setText(entities.get(position).getName());
        holder.legalEntityName.setTextSize(14);

        return convertView;
    }

    private class LegalEntityHolder {
        TextView legalEntityName;

        LegalEntityHolder(View convertView) {
            legalEntityName = (TextView) convertView.findViewById(android.R.id.text1);
        }
    }
}
