/*
 * First registration page, for the card. onCreateView picks up the shared RegistrationRequest and
 * keeps following it, and onViewCreated fills the two name fields from it, then mirrors every edit
 * onto the labels drawn on the card. One watcher on both name fields and all ten PIN digit boxes
 * re-runs updateNext, which enables or greys RegisterActivity's static submit button. onPause
 * draws the card view, whichever side is showing, into a JPEG in the image folder.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;

/**
 * Registration page 1: the card. The two name lines typed here show on the card's picture, which
 * turns over when tapped; the card PIN is typed twice. RegisterActivity reads the fields when
 * Next is pressed; this page enables Next once line 1 is filled in and both PINs are complete
 * and the same. Leaving the page keeps the card as shown as its picture (cardImage001.jpg in the
 * image folder), which RegisterActivity sends with the registration.
 */
public class NewCustomerFragment1 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private RegisterActivity parentActivity;
    private RegistrationRequest request;
    private AutoCompleteTextView line1Edit, line2Edit;
    private TextView line1, line2;
    private PinView cardPin, cardPinConfirm;
    /**
     * False while the front is showing; turnCard flips it.
     */
    private boolean showingBack = false;

    public NewCustomerFragment1() {
    }

    /**
     * The bundle is attached with setArguments so the layout id survives when the system
     * re-creates the fragment.
     */
    public static NewCustomerFragment1 create(Bundle bundle) {
        NewCustomerFragment1 fragment = new NewCustomerFragment1();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page assumes RegisterActivity hosts it.
        parentActivity = (RegisterActivity) getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            // Set on the context before inflating so the page's views take the chosen theme.
            requireContext().setTheme(R.style.AppTheme_Light);
        } else {
            requireContext().setTheme(R.style.AppTheme_Dark);
        }
        SharedRegisterUserViewModel model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);
        // Takes the current request now; the observer, tied to the activity's lifecycle, swaps in
        // any request published later.
        request = model.getRequest().getValue();
        model.getRequest().observe(parentActivity, registrationRequest -> request = registrationRequest);
        // Layout comes from the arguments, defaulting to the page-1 layout.
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_1), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        line1Edit = view.findViewById(R.id.card_line1_edit);
        line2Edit = view.findViewById(R.id.card_line2_edit);
        line1 = view.findViewById(R.id.card_line1);
        line2 = view.findViewById(R.id.card_line2);
        cardPin = view.findViewById(R.id.cardPin);
        cardPinConfirm = view.findViewById(R.id.cardPinConfirm);

        // Coming back to this page shows what was entered before; the first time, line 1 offers
        // the preferred name.
        if (request != null && request.getCard() != null && request.getCard().getCardLine1() != null) {
            line1Edit.setText(request.getCard().getCardLine1());
            line2Edit.setText(request.getCard().getCardLine2());
        } else if (request != null && request.getNickName() != null) {
            line1Edit.setText(request.getNickName().toUpperCase());
        }
        // Copies the initial text onto the card by hand, because the watcher is added only
        // afterwards and misses the setText calls above.
        line1.setText(line1Edit.getText());
        line2.setText(line2Edit.getText());

        // One watcher serves every field: any change refreshes both card labels and re-checks
        // Next.
        TextWatcher watcher = new ChangedWatcher(text -> {
            line1.setText(line1Edit.getText());
            line2.setText(line2Edit.getText());
            updateNext();
        });
        line1Edit.addTextChangedListener(watcher);
        line2Edit.addTextChangedListener(watcher);
        for (PinView pinView : new PinView[]{cardPin, cardPinConfirm}) {
            // Each PinView holds five digit boxes, pin_0 to pin_4, so all ten boxes are watched
            // and Next follows each digit typed or deleted.
            for (int id : new int[]{R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4}) {
                ((EditText) pinView.findViewById(id)).addTextChangedListener(watcher);
            }
        }

        view.findViewById(R.id.card).setOnClickListener(v -> turnCard(view));
        updateNext();
    }

    /**
     * Shows the other side of the card: the name lines on the front, the card and account
     * numbers and the CVV on the back.
     */
    private void turnCard(View view) {
        showingBack = !showingBack;
        int front = showingBack ? View.GONE : View.VISIBLE;
        int back = showingBack ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.cardimagefront).setVisibility(front);
        view.findViewById(R.id.card_text_front).setVisibility(front);
        view.findViewById(R.id.cardimageback).setVisibility(back);
        view.findViewById(R.id.card_text_back).setVisibility(back);
        view.findViewById(R.id.card_cvv_back).setVisibility(back);
    }

    @Override
    public void onPause() {
        super.onPause();
        View card = getView() == null ? null : getView().findViewById(R.id.card);
        // Before layout, or without a view, a size is zero and createBitmap would throw; the save
        // is skipped and any earlier picture stays.
        if (card == null || card.getWidth() == 0 || card.getHeight() == 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the card as it looks now, so if the back is showing the saved picture is the back.
        card.draw(new Canvas(picture));
        File folder = new File(parentActivity.getFilesDir(), getResources().getString(R.string.image_folder));
        folder.mkdirs();
        // Same file name every time, so each pause replaces the last picture.
        try (OutputStream out = new FileOutputStream(new File(folder, "cardImage001.jpg"))) {
            // Quality 100; JPEG has no alpha, so transparency from the ARGB bitmap is lost.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("NewCustomerFragment1", "Card picture not saved", e);
        }
    }

    private void updateNext() {
        String pin = cardPin.getPin();
        boolean valid = line1Edit.getText().toString().trim().length() > 0
                && pin.length() == 5 && pin.equals(cardPinConfirm.getPin());
        RegisterActivity.submitButton.setEnabled(valid);
        // Grey text marks the disabled state, white the enabled one.
        RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity,
                valid ? android.R.color.white : android.R.color.darker_gray));
    }
}
