/*
 * Binds group names from a String list into spinner rows, reusing recycled views through a
 * GroupHolder that is kept as the view's tag. Only the closed view is overridden, so drop-down
 * rows come from the ArrayAdapter default.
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

public class PayeeGroupAdapter extends ArrayAdapter<String> 
{
	private GroupHolder holder;
	private final Activity context;
	private int resource;
	private int textOption;
	private final List<String> groups;

	public PayeeGroupAdapter(Context context, int resource, int textViewResourceId, List<String> objects) 
	{
		super(context, resource, textViewResourceId, objects);
		// The constructor requires an Activity, because getView uses its layout inflater; any
		// other Context type fails here with a ClassCastException.
		this.context = (Activity) context;
		this.resource = resource;
		this.groups = objects;
		this.textOption = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(resource, parent, false);
			holder = new GroupHolder(convertView);
		} else 
		{
			holder = (GroupHolder) convertView.getTag();
		}
		
		String group = groups.get(position);
		// For a null entry setText is skipped, and the TextView keeps whatever text it already
		// had.
		if (group != null)
		{
			holder.displayText.setText(group);
		}

		convertView.setTag(holder);

		return convertView;
	}

	private class GroupHolder 
	{
		TextView displayText;
		
		GroupHolder(View v) 
		{
			// Reads textOption from the enclosing adapter, so the constructor must have set that
			// field before any holder is created.
			displayText = (TextView) v.findViewById(textOption);
		}
	}
}
