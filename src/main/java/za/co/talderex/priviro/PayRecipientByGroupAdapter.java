/*
 * Renders a list of ListItem entries, where each entry is either a group header or a recipient, as
 * a spinner-style view with a closed display and a drop-down list. The closed view uses one layout
 * and a recycled ViewHolder; it shows the entry's name for recipients and a fixed "Select
 * recipient" prompt for headers. The drop-down view picks a header or a detail layout per
 * position. Both methods index the same list that the superclass was given.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PayRecipientByGroupAdapter extends ArrayAdapter<ListItem> 
{
	/**
	 * Kept so that both view methods can inflate layouts without going through the parent.
	 */
	private Context context;
    private List<ListItem> data;

    public PayRecipientByGroupAdapter(Context context, List<ListItem> data) 
    {
        // The superclass gets payrecip_detail as its default layout, but both overridden methods
        // inflate their own layouts.
        super(context, R.layout.payrecip_detail, data);
        System.out.println("Inside PayRecipientByGroupAdapter");
        this.context = context;
        this.data = data;
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View rowView;
        ViewHolder holder;
        
        // A new row is inflated only when there is no recycled view; the holder is stored as the
        // tag so that later calls can reuse it without looking up the child views again.
        if (convertView == null)
        {
            holder = new ViewHolder();           
            LayoutInflater inflater = LayoutInflater.from(this.context);
            rowView = inflater.inflate(R.layout.payrecip_view, parent, false);    
            
            holder.clock = (ImageView) rowView.findViewById(R.id.schedule);
            holder.textView = (TextView) rowView.findViewById(android.R.id.text1);
                   
            rowView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        	rowView = convertView;
        }
  
        // The size check keeps data.get from running on an empty list, and a header position falls
        // through to the prompt. For example, position 0 holding a header shows "Select
        // recipient", while position 1 holding a recipient shows that recipient's name.
        if ((data.size() > 0) && (!(data.get(position)).isHeader()))
        {
        	holder.textView.setText(data.get(position).getName());
        	holder.clock.setVisibility(View.GONE);          
        }
        else
        {
        	holder.textView.setText("Select recipient");
        	holder.clock.setVisibility(View.GONE);
        }
        
        return rowView;
    }
    
	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent)
	{
        View rowView = convertView;
		// convertView is never reused here, so every drop-down row is inflated fresh and gets a
		// new holder.
		ViewHolder holder = new ViewHolder();
  
		if ((data.size() > 0) && (data.get(position).isHeader()))
		{
			LayoutInflater inflater = LayoutInflater.from(this.context);
			rowView = inflater.inflate(R.layout.payrecip_header, parent, false);
			
			holder.textView = (TextView) rowView.findViewById(R.id.groupName);
			
			// Header rows are made focusable and clickable, while detail rows are explicitly set
			// to the opposite below.
			rowView.setFocusable(true);
			rowView.setClickable(true);
			rowView.setFocusableInTouchMode(true);
		}
		else if (data.size() > 0)
		{
			LayoutInflater inflater = LayoutInflater.from(this.context);
			rowView = inflater.inflate(R.layout.payrecip_detail, parent, false);			
			
			holder.textView = (TextView) rowView.findViewById(R.id.recipientName);
        	holder.clock = (ImageView) rowView.findViewById(R.id.schedule);
        		
			holder.clock.setVisibility(View.GONE);
			rowView.setFocusable(false);
			rowView.setClickable(false);
			rowView.setFocusableInTouchMode(false);
		}
		
		// When the list is empty, neither branch inflates a row, so this step is skipped and
		// convertView is returned unchanged.
		if (data.size() > 0)
		{		
			holder.textView.setText(data.get(position).getName());
		}
		
		return rowView;
	}
	
    private class ViewHolder 
    {
    	ImageView clock;
        TextView textView;
    }
}
