/*
 * Lists the buy product categories for one source account and opens the item screen for the
 * category the user taps, passing that screen's result back to whoever started this one. onCreate
 * decodes JSON lists from the intent extras into static fields and finds the source account by id
 * among the profile's accounts. It then orders the products and binds them, together with the
 * accounts allowed to pay, to AddBuyOptionsAdapter. onItemClick encodes the same lists back into
 * extras for AddBuyItemActivity and launches it through resultHandler. When that screen returns
 * RESULT_OK, the callback copies its data into this activity's result and finishes.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZeroBuyItem;
import za.co.talderex.priviro.types.ZeroBuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

public class AddBuyOptionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Built from the runtime class, so log lines carry the actual class name.
	 */
	private       String                          TAG              = this.getClass().getSimpleName();
	private       ActivityResultLauncher<Intent>  resultHandler    = null;
	/**
	 * Stays -1 until an option is tapped, so a result that arrives earlier is ignored by the
	 * callback.
	 */
	private       int                             requestCode      = -1;

	private TextView                        toolbarTitle;

	private ListView                        optionsList;
	private TextView                        entityName;
	private TileImageView                        entityLogo;
	private Intent                          thisIntent;
	private List<String>                    relationshipBankerRoles;

	/**
	 * These are static, so they are shared by every instance of this activity; thisActivity points
	 * at the most recently created one and is what the result callback and click handler use.
	 */
	private static SharedPreferences        sharedPreferences;
	private static AddBuyOptionActivity thisActivity; //static reference to this activity
	private static ProfileAccount                fromAccount;
	private static CustomerProfile         userProfile;
	private static List<BuyProvider>        buyProviders;
	private static List<BuyProduct>    buyProducts;
	private static List<ZeroBuyProductItem> buyProductItems;
	private static List<BuyItem> buyItems;
	private static List<AccountStaffAndAccount> relationshipBankers;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		thisActivity = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The result is forwarded only when requestCode is 0, which
		// onItemClick sets just before launching.
		resultHandler = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if(result.getResultCode() == Activity.RESULT_OK) {
						Log.e(TAG, "AddBuyOptionActivity onActivityResult");
						if(requestCode == 0)
						{
							// When this activity is hosted inside another activity, the result is
							// set on that parent so it reaches the original caller.
							if(thisActivity.getParent() == null)
								thisActivity.setResult(Activity.RESULT_OK, result.getData());
							else
								thisActivity.getParent().setResult(Activity.RESULT_OK, result.getData());
							thisActivity.finish();
						}
					}
				});

		// The theme preference defaults to "DARK", so any stored value other than "LIGHT" picks
		// the dark theme and icon tint.
		int iconTint;

		if(sharedPreferences.getString("theme", "DARK")
		                    .equals("LIGHT"))
		{
			// setTheme runs before setContentView so the layout is inflated with the chosen theme.
			setTheme(R.style.AppTheme_Light);
			iconTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
			ContextCompat.getColor(this, R.color.colorPrimaryOrange);
			ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
		} else
		{
			setTheme(R.style.AppTheme_Dark);
			iconTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
			ContextCompat.getColor(this, R.color.colorPrimaryOrange);
			ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
		}

		setContentView(R.layout.layout_add_buy);

		final Toolbar toolbar = findViewById(R.id.transactions_toolbar);

		// The shared toolbar's menu buttons and submit button are hidden because this screen only
		// shows a list.
		toolbar.findViewById(R.id.mnu_top_1)
		       .setVisibility(View.GONE);
		toolbar.findViewById(R.id.mnu_top_2)
		       .setVisibility(View.GONE);
		toolbar.findViewById(R.id.mnu_top_3)
		       .setVisibility(View.GONE);
		toolbar.findViewById(R.id.btnSubmit)
		       .setVisibility(View.GONE);

		setSupportActionBar(toolbar);

		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText("Add Item");

		final Drawable homeIcon = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
		DrawableCompat.wrap(homeIcon);
		DrawableCompat.setTint(homeIcon, iconTint);
		// requireNonNull is safe to pass here only because setSupportActionBar was called just
		// above.
		Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(homeIcon);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
		// Cleared because the field is static, so a value left by an earlier instance is not
		// reused when no match is found below.
		fromAccount = null;

		if(getIntent() != null && userProfile != null)
		{
			thisIntent = getIntent();
			// Each TypeToken keeps the generic list type at runtime so the JSON extra decodes into
			// a list of the right element type.
			Type buyProviders = new TypeToken<ArrayList<BuyProvider>>(){}.getType();
			this.buyProviders = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyProviders"), buyProviders);
			Type buyProducts = new TypeToken<ArrayList<BuyProduct>>(){}.getType();
			this.buyProducts = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyProducts"), buyProducts);
			Type buyProductItems = new TypeToken<ArrayList<BuyProductItem>>(){}.getType();
			this.buyProductItems = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyProductItems"), buyProductItems);
			Type buyItems = new TypeToken<ArrayList<ZeroBuyItem>>(){}.getType();
			this.buyItems = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyItems"), buyItems);
			Type accountStaffBankers = new TypeToken<ArrayList<AccountStaffAndAccount>>(){}.getType();
			this.relationshipBankers = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("relationshipBankers"), accountStaffBankers);
			Log.w(TAG, "BuyProviders: " + this.buyProviders);

			Type relationshipBankerRoles = new TypeToken<ArrayList<String>>()
			{}.getType();
			this.relationshipBankerRoles = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("relationshipBankerRoles"),
					relationshipBankerRoles);

			// The stored id is compared with the "fromAccount" long extra; when the extra is
			// missing, getLongExtra returns 0, so only an account id of 0 could match.
			for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : ((BZApplication) getApplicationContext()).getCustomerProfile()
			                                                                              .getProfileAccounts())
			{
				if(profileAccount.getAccountid()
				                 .equals(thisIntent.getLongExtra("fromAccount", 0)))
				{
					// The first matching account is wrapped with an empty byte array and the
					// logged-in user's id, and the loop stops there.
					this.fromAccount = new ProfileAccount(profileAccount, new byte[0], AccountsActivity.loggedInUser.getUserID());
					break;
				}
			}
		}

		Log.w(TAG, "RB ROLE TYPES: " + GsonHelper.customGson.toJson(relationshipBankerRoles));

		// Moves "Bundles" to second-last place; for example, [A, Bundles, B, C] becomes [A, B, C],
		// and inserting at index 2 gives [A, B, Bundles, C]. With Bundles as the only product,
		// Math.max keeps the index at 0 instead of -1.
		if(buyProducts != null && !buyProducts.isEmpty())
		{
			//sort buyproducts, put bundles before the last entry
			List<BuyProduct> sortedProducts = new ArrayList<>();
			BuyProduct bundles = null;

			for(BuyProduct buyProduct : buyProducts)
			{
				if(!buyProduct.getName()
				              .equals("Bundles"))
					sortedProducts.add(buyProduct);
				else
					bundles = buyProduct;
			}

			if(bundles != null)
				sortedProducts.add(Math.max(sortedProducts.size() - 1, 0), bundles);
			buyProducts = sortedProducts;
		}

		entityName = findViewById(R.id.entity_name);
		entityLogo = findViewById(R.id.entity_logo);
		optionsList = findViewById(R.id.add_buy_options);

		// The header shows the account image and name only when a source account was found above.
		if(fromAccount != null)
		{
			entityLogo.setImageURL(thisActivity, fromAccount.getImage()
			                                                .getImageId(), fromAccount.getImage()
			                                                                          .isFace(), false, null);
			entityName.setText(fromAccount.getCustomerName());
		}

		optionsList.setItemsCanFocus(true);
		optionsList.setOnItemClickListener(this);

		if(userProfile == null)
			userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

		// Without both a profile and a source account, the list gets no adapter and only the toast
		// below is shown.
		if(userProfile != null && fromAccount != null)
		{
			// These are the ids of the accounts the profile may pay or buy from for this customer;
			// the matching accounts feed the adapter's "Copy from" spinner.
			List<Long> availableAccounts = userProfile.getCanPayOrBuyFromAccounts(fromAccount.getCustomerid());
			List<ProfileAccount> profileAccounts = new ArrayList<>();

			Log.w(TAG, "Profile Length: " + userProfile.getProfileAccounts()
			                                           .size());

			for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : userProfile.getProfileAccounts())
			{
				if(availableAccounts.contains(account.getAccountid()))
					profileAccounts.add(new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID()));
			}
			// If buyProducts is null, copying it throws NullPointerException, and the styled
			// snackbar below is shown instead of the list.
			try
			{
				//reorder
				List<BuyProduct> reorderedProducts = new ArrayList<>(buyProducts);

				// Each loop moves the first product with the given name to a fixed slot and breaks
				// straight after the remove, so iteration never goes on over the changed list. For
				// example, [Airtime, Data, Electricity, SMS] becomes [Electricity, Airtime, Data,
				// SMS], then [Electricity, Data, Airtime, SMS], and the last two steps leave it
				// unchanged.
				for(BuyProduct buyProduct : reorderedProducts)
				{
					if(buyProduct.getName()
					             .equalsIgnoreCase("electricity"))
					{
						reorderedProducts.remove(buyProduct);
						reorderedProducts.add(0, buyProduct);
						break;
					}
				}
				for(BuyProduct buyProduct : reorderedProducts)
				{
					if(buyProduct.getName()
					             .equalsIgnoreCase("data"))
					{
						reorderedProducts.remove(buyProduct);
						reorderedProducts.add(1, buyProduct);
						break;
					}
				}
				for(BuyProduct buyProduct : reorderedProducts)
				{
					if(buyProduct.getName()
					             .equalsIgnoreCase("airtime"))
					{
						reorderedProducts.remove(buyProduct);
						reorderedProducts.add(2, buyProduct);
						break;
					}
				}
				for(BuyProduct buyProduct : reorderedProducts)
				{
					if(buyProduct.getName()
					             .equalsIgnoreCase("sms"))
					{
						reorderedProducts.remove(buyProduct);
						reorderedProducts.add(3, buyProduct);
						break;
					}
				}

				// This overwrites the static list, so onItemClick and later instances see the
				// final order.
				buyProducts = new ArrayList<>();
				buyProducts.addAll(reorderedProducts);

				final AddBuyOptionsAdapter buyOptions = new AddBuyOptionsAdapter(this, R.layout.list_payee_option, R.id.list_text, buyProducts, profileAccounts);
				optionsList.setAdapter(buyOptions);
			}
			catch(NullPointerException e)
			{
				// The snackbar is anchored to the toolbar title, centred, coloured orange, and
				// given the Roboto font from assets.
				String toastText = getResources().getString(R.string.sendmoney_check_error);
				Snackbar toast = Snackbar.make(toolbarTitle, toastText, Snackbar.LENGTH_LONG);
				toast.getView()
				     .setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toast.getView()
				                                                                    .getLayoutParams();
				params.gravity = Gravity.CENTER;
				params.setMargins(10, 10, 10, 0);
				toast.getView()
				     .setLayoutParams(params);
				toast.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
				Typeface mTf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
				TextView mTv = toast.getView()
				                    .findViewById(com.google.android.material.R.id.snackbar_text);
				mTv.setTypeface(mTf);
				toast.show();
			}
		} else
			Toast.makeText(thisActivity, "Something went wrong. Please logout and try again.", Toast.LENGTH_LONG)
			     .show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Items come from AddBuyOptionsAdapter, which holds BuyProduct entries, so the cast
		// matches.
		BuyProduct option = (BuyProduct) parent.getItemAtPosition(position);

		Log.w("ADAPTER ", "Option: " + option.toString() + " " + option.getName());

		Intent intent = new Intent(thisActivity, AddBuyItemActivity.class);
		// fromAccount is non-null here because the list only gets an adapter, and therefore
		// clickable rows, when a source account was found.
		intent.putExtra("fromAccount", fromAccount.getAccountid())
		      .setAction(getIntent().getAction())
		      .putExtra("buyProviders", GsonHelper.customGson.toJson(buyProviders))
				.putExtra("buyProductItems", GsonHelper.customGson.toJson(buyProductItems))
				.putExtra("buyItems", GsonHelper.customGson.toJson(buyItems))
		      .putExtra("item", option)
				.putExtra("relationshipBankers", GsonHelper.customGson.toJson(relationshipBankers))
				.putExtra("relationshipBankerRoles", GsonHelper.customGson.toJson(relationshipBankerRoles));
		// The chosen product is put in as an extra object instead of JSON, which the putExtra
		// overloads accept only for Serializable or Parcelable types.
		Log.e(TAG, "BuyProductsL : " + buyProductItems.size());
		// With no providers the item screen is not opened, and requestCode keeps its previous
		// value.
		if(buyProviders.isEmpty())
		{
			Toast.makeText(thisActivity, "No available products of items for this selection.", Toast.LENGTH_LONG).show();
		} else
		{
			// Set just before launching so the result callback forwards the returned data and
			// finishes this screen.
			requestCode = 0;
			resultHandler.launch(intent);
		}
	}

	@Override
	public void onBackPressed()
	{
		Log.w(TAG, "Back pressed");
		super.onBackPressed();
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Every touch or key interaction updates both shared timestamps with the current time.
		AccountsActivity.lastUserActivity = System.currentTimeMillis();
		LocationService.lastUserActivity = System.currentTimeMillis();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Both the app's home id and the platform's up button go back; the method returns false in
		// every case.
		switch(item.getItemId())
		{
			case R.id.home:
			case android.R.id.home:
				onBackPressed();
		}

		return false;
	}
}
