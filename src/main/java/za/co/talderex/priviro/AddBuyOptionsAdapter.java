/*
 * Builds one list row per buy product, showing a themed icon and the product name chosen by
 * product code. The "CF" row is the exception: it shows a "Copy from" spinner of the source
 * accounts passed in, through a CopyFromAdapter. Tint colours are fixed once in the constructor
 * from the theme preference. Rows are recycled by keeping an OptionHolder in each view's tag, so
 * getView finds the child views once per inflated row.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;

public class AddBuyOptionsAdapter extends ArrayAdapter<BuyProduct>
{
	private Context          context;
	private List<BuyProduct> options;
	/**
	 * The accounts shown in the "Copy from" spinner; they are only used when a "CF" product is
	 * bound.
	 */
	private List<ProfileAccount> fromAccounts;
	private int resource;
	private int textOption;

	private int colorImgTint;
	private int colorDDTint;
	private int colorTextTint;
	private int ICON_AIRTIME = R.drawable.ic_telephone;
	private int ICON_DATA = R.drawable.ic_data_white;
	private int ICON_BUNDLE = R.drawable.ic_bundle;
	private int ICON_ELECTRICITY = R.drawable.ic_electricity_white;
	private int ICON_LOTTO = R.drawable.ic_lottery;
	private int ICON_FINE = R.drawable.ic_fine_white;
	private int ICON_BILL = R.drawable.ic_bill_white;
	private int ICON_SMS = R.drawable.ic_sms_white;
	private int ICON_COPY = R.drawable.ic_copyfrom;

	/**
	 * options is passed to the superclass for counting and also kept here, because getView reads
	 * rows from this field.
	 */
	public AddBuyOptionsAdapter(Context context, int resource, int textOption, List<BuyProduct> options, List<ProfileAccount> fromAccounts)
	{
		super(context, resource, options);
		this.context = context;
		this.options = options;
		this.resource = resource;
		this.textOption = textOption;
		this.fromAccounts = fromAccounts;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()
		                                                                                              .getApplicationContext());

		// Any stored theme other than "LIGHT", including the "DARK" default, uses the dark text
		// colour; the dropdown arrow is orange in both themes.
		if(sharedPreferences.getString("theme", "DARK")
		                    .equals("LIGHT"))
		{
			colorImgTint = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
			colorTextTint = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
			colorDDTint = ContextCompat.getColor(context, R.color.colorPrimaryOrange);
		} else
		{
			colorImgTint = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
			colorTextTint = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
			colorDDTint = ContextCompat.getColor(context, R.color.colorPrimaryOrange);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OptionHolder holder;

		View itemView = convertView;

		// A new row is inflated only when there is no view to recycle; otherwise the holder saved
		// in the recycled view's tag is reused.
		if(itemView == null)
		{
			itemView = LayoutInflater.from(context)
			                         .inflate(resource, parent, false);
			holder = new OptionHolder(itemView);
		} else
			holder = (OptionHolder) itemView.getTag();

		itemView.setTag(holder);

		//Set dropdown color
		Drawable dropdownArrow = ContextCompat.getDrawable(context, R.drawable.ic_dropdown_arrow_white);
		DrawableCompat.wrap(dropdownArrow);
		DrawableCompat.setTint(dropdownArrow, colorDDTint);
		((ImageView)itemView.findViewById(R.id.copy_from_dd_arrow)).setImageDrawable(dropdownArrow);

		BuyProduct option = options.get(position);

		Log.w("ADAPTER ", "Option: " + option.toString() + " " + option.getProductCode());

		Drawable buyProductIcon = null;

		// A product code not listed here sets no icon, and leaves the row's text and "Copy from"
		// visibility as they were on the recycled view.
		if(option != null)
			switch (option.getProductCode())
			{
				case "AT":
					buyProductIcon = ContextCompat.getDrawable(context, ICON_AIRTIME);
					holder.optionText.setText(option.getName());
					holder.copyFromLayout.setVisibility(View.GONE);
					break;
				case "DA":
					buyProductIcon = ContextCompat.getDrawable(context, ICON_DATA);
					holder.optionText.setText(option.getName());
					holder.copyFromLayout.setVisibility(View.GONE);
					break;
				case "BU":
					buyProductIcon = ContextCompat.getDrawable(context, ICON_BUNDLE);
					holder.optionText.setText(option.getName());
					holder.copyFromLayout.setVisibility(View.GONE);
					break;
				case "EL":
					buyProductIcon = ContextCompat.getDrawable(context, ICON_ELECTRICITY);
					holder.optionText.setText(option.getName());
					holder.copyFromLayout.setVisibility(View.GONE);
					break;
				case "SM":
					buyProductIcon = ContextCompat.getDrawable(context, ICON_SMS);
					holder.optionText.setText(option.getName());
					holder.copyFromLayout.setVisibility(View.GONE);
					break;
				// The row's clickable and focus flags are cleared, and the spinner gets a new
				// adapter over fromAccounts each time the row is bound.
				case "CF":
					buyProductIcon = ContextCompat.getDrawable(context, ICON_COPY);
					holder.copyFromLayout.setVisibility(View.VISIBLE);
					holder.optionText.setText("Copy from");
					itemView.setClickable(false);
					itemView.setFocusable(false);
					itemView.setFocusableInTouchMode(false);

					CopyFromAdapter mAdapter = new CopyFromAdapter(context, R.layout.simple_dropdown_listitem, fromAccounts);
					holder.copyFrom.setAdapter(mAdapter);
					holder.copyFrom.setPopupBackgroundResource(R.drawable.spinner_popup_background);

					break;
			}
		// Only codes handled above produce an icon, and it is tinted with the theme colour before
		// display.
		if (buyProductIcon != null)
		{
			DrawableCompat.wrap(buyProductIcon);
			DrawableCompat.setTint(buyProductIcon, colorImgTint);
			holder.image.setImageDrawable(buyProductIcon);
		}

		return itemView;
	}

	/**
	 * Caches the row's child views; the text view is found by the id given to the adapter's
	 * constructor rather than by a fixed id.
	 */
	private class OptionHolder
	{
		ImageView image;
		TextView  optionText;

		Spinner copyFrom;
		RelativeLayout copyFromLayout;

		public OptionHolder(View v)
		{
			image = (ImageView) v.findViewById(R.id.list_image);
			optionText = (TextView) v.findViewById(textOption);
			copyFrom = (Spinner) v.findViewById(R.id.copy_from);
			copyFromLayout = (RelativeLayout) v.findViewById(R.id.copyFrom_Layout);
		}
	}
}
