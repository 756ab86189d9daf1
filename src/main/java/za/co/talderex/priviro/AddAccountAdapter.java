/*
 * Backs an expandable list of account options. Each group is one AddAccounts value, drawn as a
 * tinted icon and title, and its children come from childData, looked up by the group constant's
 * name(). Group 0 is handled differently: its child rows use a fixed account-detail layout whose
 * two blocks are made visible, while every later group shows BusinessType text in childResource
 * rows. The constructor picks the light or dark tint once from the "theme" preference, and
 * getGroupView reuses it for every icon and title. Row holders are cached in each view's tag, so
 * recycled views skip findViewById.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.List;

import za.co.talderex.priviro.enums.AddAccounts;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class AddAccountAdapter extends BaseExpandableListAdapter {
    private Context context;
    private int groupResource;
    private int childResource;
    private AddAccounts[] data;
    /**
     * Keyed by AddAccounts.name(), for example "BUSINESS"; a group with no entry has zero
     * children, as getChildrenCount shows.
     */
    private HashMap<String, List<BusinessType>> childData;
    private int imageTint;
    private int amberTint;

    AddAccountAdapter(Context context, int groupResource, int childResource, AddAccounts[] data, HashMap<String, List<BusinessType>> childData) {
        this.context = context;
        this.groupResource = groupResource;
        this.childResource = childResource;
        this.data = data;
        this.childData = childData;

        // Set the tint for any drawables to be used
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "DARK");
        // Any stored value other than "LIGHT", including a missing key (default "DARK"), selects
        // the dark text colour; the amber tint is the same orange in both themes.
        if (theme.equals("LIGHT")) {
            this.imageTint = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
            this.amberTint = ContextCompat.getColor(context, R.color.colorPrimaryOrange);
        } else {
            this.imageTint = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
            this.amberTint = ContextCompat.getColor(context, R.color.colorPrimaryOrange);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes childData holds a list for this group's name; with no entry the first get()
        // returns null and the second call throws, so callers should only ask for positions below
        // getChildrenCount.
        return this.childData.get(data[groupPosition].name()).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups absent from childData report 0 children instead of throwing, so data may include
        // groups with nothing to expand.
        if (this.childData.get(data[groupPosition].name()) != null) {
            Log.w("ADAPTER", "Size: " + childData.get(data[groupPosition].name()).size());
            return this.childData.get(data[groupPosition].name()).size();
        } else {
            Log.w("ADAPTER", "Size for " + data[groupPosition].name() + ": 0");
            return 0;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position alone is the ID, so IDs repeat across groups; hasStableIds() returns
        // false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BusinessTypeHolder businessTypeHolder = null;
        AccountHolder accountHolder = null;
        // A recycled view is reused only if its tag matches the row kind needed. For group 2, a
        // view tagged AccountHolder gives true != false, so a fresh BusinessTypeHolder row is
        // inflated. For group 0, the same view gives false != false and is reused.
        if (convertView == null || (groupPosition > 0) != (convertView.getTag() instanceof BusinessTypeHolder)) {
            if (groupPosition > 0) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so root layout parameters from the XML are not
                // applied.
                convertView = layoutInflater.inflate(this.childResource, null);
                businessTypeHolder = new BusinessTypeHolder(convertView);
                convertView.setTag(businessTypeHolder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_addaccount_option_accountdetail, null);
                accountHolder = new AccountHolder(convertView);
                convertView.setTag(accountHolder);
            }
        } else {
            if (groupPosition > 0) {
                businessTypeHolder = (BusinessTypeHolder) convertView.getTag();
            } else {
                accountHolder = (AccountHolder) convertView.getTag();
            }
        }

        if (groupPosition > 0) {
            BusinessType businessType = (BusinessType)getChild(groupPosition,childPosition);
            // A null entry leaves whatever text the recycled row already showed.
            if (businessType != null) {
                businessTypeHolder.businessType.setText(businessType.getText());
            }
        } else {
            // Group 0 children bind no data here; the row only has its account and type blocks
            // forced visible.
            accountHolder.accountBlock.setVisibility(View.VISIBLE);
            accountHolder.typeBlock.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.data[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return this.data.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AccountTypeHolder accountTypeHolder;
        if (convertView == null) {
            // The cast requires the adapter's context to be an Activity.
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            convertView = layoutInflater.inflate(this.groupResource, parent, false);
            accountTypeHolder = new AccountTypeHolder(convertView);
        } else {
            accountTypeHolder = (AccountTypeHolder)convertView.getTag();
        }
        // The tag is set again on every call; a recycled view simply keeps the same holder.
        convertView.setTag(accountTypeHolder);

        AddAccounts addAccount = (AddAccounts)getGroup(groupPosition);

        // SAVED_RECORD rows get no icon or title here, so they show only what the layout or a
        // recycled row already holds.
        if (!addAccount.equals(AddAccounts.SAVED_RECORD)) {
            // All five icons are loaded and tinted on each call, even though the switch uses only
            // one.
            Drawable acDw = ContextCompat.getDrawable(this.context, R.drawable.ic_add_account);
            Drawable staffDw = ContextCompat.getDrawable(this.context, R.drawable.ic_add_staff);
            Drawable childDw = ContextCompat.getDrawable(this.context, R.drawable.ic_add_child);
            Drawable friendDw = ContextCompat.getDrawable(this.context, R.drawable.ic_add_friendorstaff);
            Drawable BusinessDw = ContextCompat.getDrawable(this.context, R.drawable.ic_add_business);

            acDw = DrawableCompat.wrap(acDw);
            staffDw = DrawableCompat.wrap(staffDw);
            childDw = DrawableCompat.wrap(childDw);
            friendDw = DrawableCompat.wrap(friendDw);
            BusinessDw = DrawableCompat.wrap(BusinessDw);

            DrawableCompat.setTint(acDw, this.imageTint);
            DrawableCompat.setTint(staffDw, this.imageTint);
            DrawableCompat.setTint(childDw, this.imageTint);
            DrawableCompat.setTint(friendDw, this.imageTint);
            DrawableCompat.setTint(BusinessDw, this.imageTint);

            // Dots per inch, compared with 380 below: at 320 dpi the child and friend icons are
            // drawn at 80% size, and at 420 dpi they keep full size.
            int scrDensity = context.getResources().getDisplayMetrics().densityDpi;

            switch (addAccount) {
                case ACCOUNT:
                    accountTypeHolder.image.setImageDrawable(acDw);
                    break;
                case STAFF_ACCOUNT:
                    accountTypeHolder.image.setImageDrawable(staffDw);
                    break;
                case CHILD_ACCOUNT:
                    accountTypeHolder.image.setImageDrawable(childDw);
                    if (scrDensity < 380) {
                        accountTypeHolder.image.setScaleX(0.8f);
                        accountTypeHolder.image.setScaleY(0.8f);
                    }
                    break;
                case FRIEND:
                    accountTypeHolder.image.setImageDrawable(friendDw);
                    if (scrDensity < 380) {
                        accountTypeHolder.image.setScaleX(0.8f);
                        accountTypeHolder.image.setScaleY(0.8f);
                    }
                    break;
                case BUSINESS:
                    accountTypeHolder.image.setImageDrawable(BusinessDw);
                    break;
            }
            // The title is the enum's toString() and uses the same theme colour as the icons.
            accountTypeHolder.title.setText(addAccount.toString());
            accountTypeHolder.title.setTextColor(this.imageTint);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class AccountTypeHolder {
        private ImageView image;
        private TextView title;

        AccountTypeHolder(View accountTypeView) {
            this.image = accountTypeView.findViewById(R.id.list_image);
            this.title = accountTypeView.findViewById(R.id.list_text);
        }
    }

    private class BusinessTypeHolder {
        private TextView businessType;

        BusinessTypeHolder(View businessTypeView) {
            this.businessType = businessTypeView.findViewById(R.id.expanded_list_text);
        }
    }

    private class AccountHolder {
        private LinearLayout accountBlock;
        private LinearLayout typeBlock;
        private Spinner legalEntity;
        private Spinner accountType;

        AccountHolder(View accountView) {
            this.accountBlock = accountView.findViewById(R.id.account_block);
            this.typeBlock = accountView.findViewById(R.id.accounttype_block);
            this.legalEntity = accountView.findViewById(R.id.legalEntity);
            this.accountType = accountView.findViewById(R.id.entityAccount);
        }
    }
}
