/*
 * Binds PublicRecipientAccount entries into a spinner and treats position 0 differently from the
 * rest. Position 0 shows only its description, in both the closed view and the drop-down. Every
 * other position shows its name when closed and "name - description" in the drop-down list. Both
 * methods reuse a recycled row when one is given and keep a TypeHolder in its tag.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientAccount;

public class PayeePublicTypeAdapter extends ArrayAdapter<PublicRecipientAccount> 
{
	private TypeHolder holder;
	private int resource;
	private int textOptionId;
	private final List<PublicRecipientAccount> publicTypes;

	public PayeePublicTypeAdapter(Context context, int resource, int textViewResourceId, List<PublicRecipientAccount> objects) 
	{
		super(context, resource, textViewResourceId, objects);
		this.publicTypes = objects;
		this.resource = resource;
		this.textOptionId = textViewResourceId;
		Log.w("ADAPTER", "Adapter objects " + objects.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		
		if (row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			row = inflater.inflate(resource, parent, false);
			holder = new TypeHolder(row, textOptionId);
		} 
		else 
		{
			holder = (TypeHolder) row.getTag();
		}
		
		PublicRecipientAccount type = publicTypes.get(position);
		
		// Position 0 shows the description instead of the name, so whichever entry comes first in
		// the list is displayed differently from all the others.
		if (position > 0)
		{
			holder.displayText.setText(type.getName());
		}
		else
		{
			holder.displayText.setText(type.getDescription());
		}
		
		holder.displayText.setPadding(10, 0, 0, 0);
		row.setTag(holder);

		return row;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		
		if (row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			row = inflater.inflate(resource, parent, false);
			holder = new TypeHolder(row, textOptionId);
		}
		else 
		{
			holder = (TypeHolder) row.getTag();
		}
		
		PublicRecipientAccount type = publicTypes.get(position);
		
		if (position > 0)
		{
			// For an entry with name "A" and description "B", the drop-down row reads "A - B".
			holder.displayText.setText(String.format("%s - %s", type.getName(), type.getDescription()));
		}		
		else
		{
			holder.displayText.setText(type.getDescription());
		}
		
		// The drop-down rows get 15 of top and bottom padding, while the closed view at the same
		// left inset of 10 has none.
		holder.displayText.setPadding(10, 15, 0, 15);
		row.setTag(holder);
		
		return row;	
	}

	private class TypeHolder 
	{
		TextView displayText;

		TypeHolder(View v, int option) 
		{
			displayText = (TextView) v.findViewById(option);
		}
	}
}
