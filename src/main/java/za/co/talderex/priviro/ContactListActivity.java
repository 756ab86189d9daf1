/*
 * Shows the device contacts in a searchable list and returns the tapped contact's name and main
 * number to the caller. onCreate loads all contacts once. Each edit of the search box cancels any
 * running SearchListTask and starts a new one, which filters names off the UI thread and then
 * swaps in a new adapter. inSearchMode and filterList are set only when a task posts its result,
 * and they decide which list a tapped position indexes into.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity  extends AppCompatActivity implements TextWatcher {
    private static final String TAG = "ContactListActivity";
    List<ContactItemInterface> contactList;
    List<ContactItemInterface> filterList;
    private EditText searchBox;
    private String searchString;
    /**
     * Guards the swap of filterList and inSearchMode in onPostExecute.
     */
    private Object searchLock;
    private SearchListTask curSearchTask = null;
    boolean inSearchMode = false;
    private ContactListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchLock = new Object();
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_device_addressbook);

        filterList = new ArrayList<>();
        ContactDataSource contactDS = new ContactDataSource(this);
        // Loads synchronously on the UI thread before the list is shown.
        contactList = contactDS.getContactList();

        ContactAdapter adapter = new ContactAdapter(this, R.layout.layout_contact_item, contactList);
        listview = (ContactListView) findViewById(R.id.listview);
      listview.setFastScrollEnabled(true);
        listview.setAdapter(adapter);
        // Returning true consumes the long press, so nothing further handles it.
        listview.setOnItemLongClickListener((parent, view, position, id) -> {
            return true;
        });
        listview.setOnItemClickListener((parent, view, position, id) -> {
            // Positions refer to whichever adapter is showing, so in search mode they index
            // filterList rather than contactList.
            List<ContactItemInterface> itemList = contactList;
            if(inSearchMode){
                itemList = filterList;
            }
            Intent itemResult = new Intent();
            // The launching intent's action, if it has one, is copied onto the result.
            if(getIntent() != null && getIntent().getAction() != null) {
                itemResult.setAction(getIntent().getAction());
            }
            itemResult.putExtra("ContactName", itemList.get(position).getItemForIndex());
            itemResult.putExtra("ContactNumber", itemList.get(position).getMainNumber());
                    if(getParent() == null){
                        setResult(Activity.RESULT_OK, itemResult);
                    }
                    else {
                        getParent().setResult(Activity.RESULT_OK, itemResult);
                    }
                    finish();
        });
        searchBox = (EditText) findViewById(R.id.input_search_query);
        searchBox.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The query is normalised so matching ignores case and surrounding spaces; for example "
        // ann " becomes "ANN" and matches "Joanne".
        searchString = searchBox.getText().toString().trim().toUpperCase();
        // A still-running task is cancelled so an older query's result is not applied; a cancelled
        // AsyncTask gets onCancelled instead of onPostExecute.
        if (curSearchTask != null && curSearchTask.getStatus() != SearchListTask.Status.FINISHED) {
            try {
                curSearchTask.cancel(true);
            } catch (Exception e) {
                Log.i(TAG, "Fail to cancel running search task");
            }
        }
        curSearchTask = new SearchListTask();
        curSearchTask.execute(searchString);

    }

    /**
     * Each task filters into its own list and search flag, which reach the activity only in
     * onPostExecute.
     */
    private class SearchListTask extends AsyncTask<String, Void, String> {
        private final List<ContactItemInterface> taskFilterList = new ArrayList<>();
        private boolean taskSearchMode;

        @Override
        protected String doInBackground(String... params) {

            // A new filtered list is built for every query. An empty query leaves it empty and
            // switches search mode off.
            String curSearchString = params[0];
            taskSearchMode = curSearchString.length() > 0 ? true: false;
            if (taskSearchMode) {
                for (ContactItemInterface data : contactList) {
                    ContactItem contact = (ContactItem)data;
                    try {
                        // Substring match of the upper-cased full name against the query, which is
                        // already upper-cased.
                        if (contact.getFullName().toUpperCase().indexOf(curSearchString) > -1) {
                            taskFilterList.add(data);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the adapter can be replaced here; a fresh adapter is built
            // over the chosen list instead of updating the old one.
            synchronized (searchLock) {
                filterList = taskFilterList;
                inSearchMode = taskSearchMode;
                if (inSearchMode) {
                    ContactAdapter searchlstItmsAdpt = new ContactAdapter(ContactListActivity.this, R.layout.layout_contact_item, filterList);
                    searchlstItmsAdpt.setInSearchMode(true);
                    listview.setInSearchMode(true);
                    listview.setAdapter(searchlstItmsAdpt);
                } else {
                    ContactAdapter lstItmsAdpt = new ContactAdapter(ContactListActivity.this, R.layout.layout_contact_item, contactList);
                    lstItmsAdpt.setInSearchMode(false);
                    listview.setInSearchMode(false);
                    listview.setAdapter(lstItmsAdpt);
                }
            }
        }
    }

}
