/*
 * Shows each Bank's name in a spinner, using the caller's layout and TextView id for both the
 * closed view and the drop-down rows. Both methods inflate a row only when no recycled view is
 * given. They store a BankHolder as the row's tag and read the bank at the given position from the
 * list passed to the constructor.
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

import za.co.torbeto.phoenix.common.global.recipients.Bank;

public class PayeeBankAdapter extends ArrayAdapter<Bank> 
{
	/**
	 * This single field is overwritten on every call, so it only holds the holder of the row that
	 * was bound most recently.
	 */
	private BankHolder holder;
	private int resource;
	private int textOption;
	private final List<Bank> banks;

	public PayeeBankAdapter(Context context, int resource, int textViewResourceId, List<Bank> objects) 
	{
	    super(context, resource, textViewResourceId, objects);
	    this.banks = objects;
	    this.resource = resource;
	    this.textOption = textViewResourceId;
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
			// The holder finds the TextView by the id passed to the constructor, so that id must
			// exist inside the resource layout.
			holder = new BankHolder(row, textOption);
		} 
		else 
		{
			holder = (BankHolder) row.getTag();
		}
		
		Bank bank = banks.get(position);
		holder.displayText.setText(bank.getName());
		// The closed view gets left padding only, while the drop-down adds vertical padding of 15
		// to space the rows out.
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
			holder = new BankHolder(row, textOption);
		}
		else 
		{
			holder = (BankHolder) row.getTag();
		}
		
		Bank bank = banks.get(position);
		holder.displayText.setText(bank.getName());
		holder.displayText.setPadding(10, 15, 0, 15);
		// The tag is set on every call, including on reused rows, where it just sets the same
		// holder again.
		row.setTag(holder);
		
		return row;
	}

	private class BankHolder 
	{
		TextView displayText;

		BankHolder(View v, int option) 
		{
			displayText = (TextView) v.findViewById(option);
		}
	}
}
