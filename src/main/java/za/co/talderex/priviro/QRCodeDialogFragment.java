/*
 * Displays a QR code in a dialog. The code encodes a payment request built from the dialog's
 * arguments and the device serial. onAttach stores the host QRReceiveActivity, which onCreateView
 * then uses for theme colors, the icon and the serial lookup. The toolbar's navigation control and
 * down-arrow button both dismiss the dialog, and the code is generated once, when the view is
 * created.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import za.co.talderex.priviro.types.ProfileAccount;

public class QRCodeDialogFragment extends AppCompatDialogFragment {

    private QRReceiveActivity parentActivity;
    private ImageButton functionButton;
    private ImageView qrcodeDisplay;
    /**
     * Holds the most recent instance made by create.
     */
    private static QRCodeDialogFragment thisFragment;
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private String TAG = "QRCodeGenerator";


    /**
     * Create a new instance of QRCodeDialogFragment.
     */
    public static QRCodeDialogFragment create(Bundle args) {
        thisFragment = new QRCodeDialogFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int curView;
        int colorTint;

        // Initialize arguments
        Bundle args = getArguments();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        String THEME = sharedPreferences.getString("theme", "DARK");

        // Any theme value other than "LIGHT", including a missing key, selects the dark icon tint.
        if(THEME.equals("LIGHT"))
            colorTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
        else
            colorTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);

        // Get the layout related to the requested dialog
        curView = args.getInt(PARAM_CONTENT_VIEW);

        // Inflate the layout for this fragment
        View view = inflater.inflate(curView, container, false);
        // The layout must contain a toolbar with a title view and a function button.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Requires the fragment to be shown as a dialog. A touch outside does not cancel it, the
        // keyboard stays hidden, and the window resizes for input.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        functionButton = toolbar.findViewById(R.id.function_button);
        toolbarTitle.setText("QR Receive");
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });

        Drawable eximgClose = ContextCompat.getDrawable(parentActivity, R.drawable.ic_downarrow_open);
        // Wrapped before tinting so the tint applies to the drawable placed on the button.
        eximgClose = DrawableCompat.wrap(eximgClose);
        qrcodeDisplay = view.findViewById(R.id.qrcode_display);

        DrawableCompat.setTint(eximgClose, colorTint);
        functionButton.setImageDrawable(eximgClose);
        functionButton.setOnClickListener(v -> {
            dismiss();
        });

        functionButton.setVisibility(View.VISIBLE);

        // The arguments must hold a ProfileAccount under "account". Missing "payAmount" becomes 0.
        ProfileAccount curAccount = (ProfileAccount) args.getSerializable("account");
        String deviceSerial = ZeroPreferences.getDeviceSerial(parentActivity);

        // Fields are written as key:value pairs ending in semicolons. For an amount of 150 and a
        // reference "INV1", the text begins "a:150.0;r:INV1;" and then adds the serial and account
        // id. A missing reference appears as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("a:").append(args.getDouble("payAmount", 0)).append(";");
        sb.append("r:").append(args.getString("reference")).append(";");
        sb.append("d:").append(deviceSerial).append(";");
        sb.append("c:").append(curAccount.getAccountid()).append(";");
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {

            // Encodes a 250 by 250 matrix and turns it into a bitmap; on a WriterException the
            // stack trace is printed and the image is left empty.
            BitMatrix bitMatrix = multiFormatWriter.encode(sb.toString(), BarcodeFormat.QR_CODE, 250, 250);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrcodeDisplay.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so parentActivity is set by then; the cast throws
        // ClassCastException if the host is any other activity.
        parentActivity = (QRReceiveActivity) context;
    }
}
