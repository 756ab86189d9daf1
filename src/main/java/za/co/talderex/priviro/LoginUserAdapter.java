package za.co.talderex.priviro;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfUser;

/**
 * The users stored on this device, as the login screen lists them to pick who logs in. A row
 * shows the user's nickname, or the user name when there is none, and the number of open tasks
 * when there are any.
 */
public class LoginUserAdapter extends ArrayAdapter<TypeOfUser> {

    public LoginUserAdapter(Context context, List<TypeOfUser> users) {
        super(context, android.R.layout.simple_list_item_activated_1, users);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        TypeOfUser user = getItem(position);
        String name = TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName();
        row.setText(user.getTaskCount() > 0
                ? String.format(Locale.getDefault(), "%s (%d)", name, user.getTaskCount())
                : name);
        return row;
    }
}
