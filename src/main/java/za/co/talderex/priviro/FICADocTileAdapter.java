/*
 * Renders one tile per document record in a KYC document grid. getView maps each document type to
 * a title and decodes up to two images. It styles the status as needing attention or not,
 * following the saved light or dark theme, and wires an attach icon. Records that are null, have
 * no type, or have type "Blank" render as hidden tiles. The host context must be FICADocsActivity
 * or NewCameraXBiometricsActivity: the constructor keeps a typed reference to whichever it is, and
 * launchNewCameraXActivity forwards attach taps to that host.
 */
package za.co.talderex.priviro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.talderex.priviro.types.AppDocumentVO;
import za.co.talderex.priviro.types.DocumentDSInterface;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;

public class FICADocTileAdapter extends ArrayAdapter<AppDocumentVO> implements OpenCameraX {

    /**
     * Reassigned on every getView call to the current row's holder. The click lambda captures the
     * row's record, not this field.
     */
    private DocumentPlaceHolder holder;

    /**
     * The same list passed to the ArrayAdapter superclass; getCount and getView both read it
     * directly.
     */
    private List<AppDocumentVO> data;
    private DocumentDSInterface documentDataSource;
    private Context context;
    private int resource;
    private FICADocsActivity parentActivity;
    private NewCameraXBiometricsActivity parentTwo;

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    String mCurrentPhotoPath;

    public FICADocTileAdapter(Context context, int resource, List<AppDocumentVO> data) {
        super(context, resource, data);
        this.context = context;
        this.data = data;
        this.resource = resource;
        // Any context that is not a FICADocsActivity is cast to NewCameraXBiometricsActivity, so
        // another host type throws ClassCastException here.
        if (context instanceof FICADocsActivity) {
            this.parentActivity = (FICADocsActivity) context;
        } else {
            this.parentTwo = (NewCameraXBiometricsActivity) context;
        }
    }

    @Override
    public int getCount() {

        // A null list reports zero rows instead of failing.
        if (data != null) {

            return data.size();
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read on every bind, so a theme change shows on the next redraw without recreating the
        // adapter.
        SharedPreferences defPref =  PreferenceManager.getDefaultSharedPreferences(context);
        AppDocumentVO appDocumentVO;
        View v = convertView;
        // Inflates and caches the holder only for a new view; a recycled view reuses the holder
        // stored in its tag.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(resource, parent, false);
            holder = new DocumentPlaceHolder(v);
            v.setTag(holder);
        } else {
            holder = (DocumentPlaceHolder) v.getTag();
        }
        appDocumentVO = data.get(position);
        Log.d("POSITIONB", (appDocumentVO == null ? "null" : appDocumentVO.getDocumentType()) + " " + position);

        // Only records with a real type get content; everything else falls to the hiding branch at
        // the end.
        if (appDocumentVO != null && appDocumentVO.getDocumentType() != null && !appDocumentVO.getDocumentType().equals("Blank")) {
            Log.w("ADAPTER", String.format("%s ", position));
            Log.w("ADAPTER", String.format("%s", appDocumentVO == null ? "null" : appDocumentVO.getDescription()));

            // POA is matched case-sensitively while the later types ignore case. A type that
            // matches none of them is shown as its raw text.
            if (appDocumentVO.getDocumentType().equals(DocumentType.POA.getText())) {
                holder.title.setText("Proof of address");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.PROFILE_IMAGE_SMILE.getText())) {
                holder.title.setText("Biometrics");
                Log.e("ADAPTER", appDocumentVO.getDocumentType() + " " + (appDocumentVO.getImage() == null ? "null" : appDocumentVO.getImage().getImageId()));
                if (appDocumentVO.getImage() != null && appDocumentVO.getImage().getImageBytes() != null) {
                    Log.e("ADAPTER", appDocumentVO.getDocumentType() + " " + appDocumentVO.getImage().getImageBytes().length);
                }
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.DRIVERS_LICENSE_FRONT.getText()) ||
                    appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.DRIVERS_LICENSE_BACK.getText())) {
                holder.title.setText("Driving licence");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.ID_CARD_FRONT.getText()) ||
                    appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.ID_CARD_BACK.getText())) {
                holder.title.setText("SA ID Card");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.ID_DOCUMENT.getText())){
                holder.title.setText("SA ID");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.PROOF_OF_LEGAL_EXISTANCE.getText())) {
                holder.title.setText("Proof of existence");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BUSINESS_POA.getText())) {
                holder.title.setText("POA - business");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.RESOLUTION_OR_EXTRACT.getText())) {
                holder.title.setText("Resolution/minutes");
            } else if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BUSINESS_POA_AFFIDAVIT.getText())) {
                holder.title.setText("POA affidavit - business");
            } else {
                holder.title.setText(appDocumentVO.getDocumentType());
            }

            // Decoding is skipped for missing or zero-length bytes, so an empty image clears the
            // view instead of decoding nothing.
            if (appDocumentVO.getImage() != null && appDocumentVO.getImage().getImageBytes() != null && appDocumentVO.getImage().getImageBytes().length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                ActivityManager am =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Low-RAM devices decode at 2 bytes per pixel instead of 4, so a 1000×1000 image
                // takes about 2 MB instead of 4 MB.
                if (am.isLowRamDevice()) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                } else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                // Now marked as inMutable, we can modify pixels of this bitmap
                Bitmap myImage = BitmapFactory.decodeByteArray(appDocumentVO.getImage().getImageBytes(), 0, appDocumentVO.getImage().getImageBytes().length, options);
                holder.image.setImageBitmap(myImage);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } else {
                // Cleared so a recycled view does not keep showing the previous document's
                // picture.
                holder.image.setImageDrawable(null);
            }

            if (appDocumentVO.getImage1() != null && appDocumentVO.getImage1().getImageBytes() != null && appDocumentVO.getImage1().getImageBytes().length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                ActivityManager am =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am.isLowRamDevice()) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                } else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                }
                // Now marked as inMutable, we can modify pixels of this bitmap
                Bitmap myImage2 = BitmapFactory.decodeByteArray(appDocumentVO.getImage1().getImageBytes(), 0, appDocumentVO.getImage1().getImageBytes().length, options);
                holder.image2.setImageBitmap(myImage2);
                holder.image2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.image2.setVisibility(View.VISIBLE);
            } else {
                // The second image is hidden entirely when absent, while the first image view
                // stays visible but empty.
                holder.image2.setVisibility(View.GONE);
            }

            // Strips every "smile " and "front " in the description, so "smile photo" shows as
            // "photo".
            holder.description.setText(appDocumentVO.getDescription().replaceAll("smile ", "").replaceAll("front ", ""));

            int iconColor;
            int borderColor;
            int textColor;
            int backgroundColor;

            // Only the exact value "LIGHT" selects light colours; a missing or any other value
            // gives the dark set.
            if (defPref.getString("theme", "DARK").equals("LIGHT")) {

                iconColor = ContextCompat.getColor(context, R.color.colorKYCDocIconsLight);
                borderColor = ContextCompat.getColor(context, R.color.colorEditTextBorderLight);
                textColor = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
                backgroundColor = ContextCompat.getColor(context, R.color.colorFormBackgroundLight);

            } else{

                iconColor = ContextCompat.getColor(context, R.color.colorKYCDocIconsDark);
                borderColor =  ContextCompat.getColor(context, R.color.colorEditTextBorderDark);
                textColor = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
                backgroundColor =  ContextCompat.getColor(context, R.color.colorFormBackgroundDark);
            }
            Log.w("DOCADAPTER", appDocumentVO.getDocumentType() + " " + appDocumentVO.getStatus() + " " + appDocumentVO.isError());
            holder.status.setText(appDocumentVO.getStatus());

            // A tile needs attention when the status is null, "rejected" or "attention required"
            // in any case, exactly "Required!", or the record is flagged as an error. The null
            // check comes first so the string comparisons never run on null.
            if (appDocumentVO.getStatus() == null ||
                    (appDocumentVO.getStatus().equalsIgnoreCase("rejected")
                            || appDocumentVO.getStatus().equalsIgnoreCase("attention required")
                            || appDocumentVO.isError()
                            || appDocumentVO.getStatus().equals("Required!"))) {
                holder.errorInvalid.setVisibility(View.VISIBLE);
                // Shows only the first invalid reason and sets empty text otherwise, so a recycled
                // view never keeps an old reason.
                if (appDocumentVO.getInvalidList() != null && !appDocumentVO.getInvalidList().isEmpty()) {
                    holder.errorInvalid.setText(appDocumentVO.getInvalidList().get(0));
                } else {
                    holder.errorInvalid.setText("");
                }
                Drawable addIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_add_red);
                holder.clipIcon.setImageDrawable(addIconDrawable);
                holder.title.setTextColor(iconColor);
                Typeface robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                holder.status.setTypeface(robotoBold);
                holder.status.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                // Attention tiles get white status text on the icon colour, while normal tiles get
                // theme text on a transparent background.
                holder.status.setBackgroundColor(iconColor);
                holder.clipIcon.setVisibility(View.VISIBLE);

                // For a child profile, birth certificate and passport tiles hide the attach icon
                // even when they need attention.
                if (((BZApplication) context.getApplicationContext()).getCustomerProfile().isChild()) {
                    if (appDocumentVO.getDocumentType().equalsIgnoreCase(IdDocType.BIRTH_CERTIFICATE.getDescription())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(IdDocType.PASSPORT.getDescription())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase("Child's passport"))
                        holder.clipIcon.setVisibility(View.GONE);
                }
            } else {
                Drawable addIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_add);
                holder.clipIcon.setImageDrawable(addIconDrawable);
                holder.uploadRequestOverImg.setVisibility(View.INVISIBLE);

                // The attach icon shows only when canUploadAnytime is TRUE; null counts as false.
                // INVISIBLE keeps the icon's space in the layout.
                if (appDocumentVO.getCanUploadAnytime() == null || !appDocumentVO.getCanUploadAnytime().booleanValue())
                    holder.clipIcon.setVisibility(View.INVISIBLE);
                else {
                    addIconDrawable.setTint(textColor);
                    holder.clipIcon.setVisibility(View.VISIBLE);
                    holder.clipIcon.setImageDrawable(addIconDrawable);
                }
                holder.errorInvalid.setVisibility(View.GONE);
                holder.title.setTextColor(borderColor);
                Typeface robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                holder.status.setTypeface(robotoRegular);
                holder.status.setTextColor(textColor);
                holder.status.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }

            // Set on every bind so the listener always acts on this position's record, not one
            // from an earlier use of the recycled view.
            holder.clipIcon.setOnClickListener(v1 -> {
                Log.e("ADAPTER", String.format("%s %s %s", DocumentType.fromString(appDocumentVO.getDocumentType()), appDocumentVO.getDescription(), appDocumentVO.getIdNumber()));

                // The second argument is the first invalid reason when there is one, otherwise
                // "Already uploaded".
                if (appDocumentVO.getInvalidList() != null && !appDocumentVO.getInvalidList().isEmpty()) {
                    // Business document types pass "customerId,businessOwnerId" as the ids, so
                    // customer 12 with owner 34 gives "12,34". Other types pass the ID number.
                    if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BUSINESS_POA.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BUSINESS_POA_AFFIDAVIT.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.PROOF_OF_LEGAL_EXISTANCE.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.RESOLUTION_OR_EXTRACT.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BENEFICIAL_OWNER_DECLARATION.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.FOREIGN_ID_DOCUMENT.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.CHANGE_OF_NAME.getText()))
                        launchNewCameraXActivity(DocumentType.fromString(appDocumentVO.getDocumentType()), appDocumentVO.getInvalidList().get(0) , appDocumentVO.getStatus() ,String.format("%s,%s", appDocumentVO.getCustomerId(), appDocumentVO.getBusinessOwnerId() ));
                    else
                        launchNewCameraXActivity(DocumentType.fromString(appDocumentVO.getDocumentType()), appDocumentVO.getInvalidList().get(0) , appDocumentVO.getStatus() , appDocumentVO.getIdNumber());

                } else {

                    if (appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BUSINESS_POA.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BUSINESS_POA_AFFIDAVIT.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.PROOF_OF_LEGAL_EXISTANCE.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.RESOLUTION_OR_EXTRACT.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.BENEFICIAL_OWNER_DECLARATION.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.FOREIGN_ID_DOCUMENT.getText())
                            || appDocumentVO.getDocumentType().equalsIgnoreCase(DocumentType.CHANGE_OF_NAME.getText()))
                        launchNewCameraXActivity(DocumentType.fromString(appDocumentVO.getDocumentType()), "Already uploaded" , appDocumentVO.getStatus() ,String.format("%s,%s", appDocumentVO.getCustomerId(), appDocumentVO.getBusinessOwnerId() ));
                    else {
                        launchNewCameraXActivity(DocumentType.fromString(appDocumentVO.getDocumentType()), "Already uploaded" , appDocumentVO.getStatus() , appDocumentVO.getIdNumber());
                    }
                }
            });

            // Restored here because the hiding branch below sets these views to GONE on a view
            // that may later be recycled for a real document.
            holder.title.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            holder.background.setVisibility(View.VISIBLE);
        }
        else {
            // Hides the tile's text, icon and card for placeholder records and empties the
            // description so recycled text does not linger.
            holder.title.setVisibility(View.GONE);
            holder.clipIcon.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.background.setVisibility(View.GONE);
            holder.description.setText("");
            holder.description.setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * Holds the tile's child views, looked up once per inflated view and stored as its tag, so
     * rebinding avoids repeated findViewById calls.
     */
    private class DocumentPlaceHolder {

        RelativeLayout mainTile;
        TextView title;
        ImageView clipIcon;
        TileImageView image;
        TileImageView image2;
        TextView status;
        TextView errorInvalid;
        TextView uploadRequestOverImg;
        CardView background;
        TextView description;

        public DocumentPlaceHolder(View v) {
            mainTile = v.findViewById(R.id.main_tile);
            title = v.findViewById(R.id._title);
            clipIcon = v.findViewById(R.id.attach_clip);
            image = v.findViewById(R.id.documentImage);
            image2 = v.findViewById(R.id.documentImage2);
            status = v.findViewById(R.id._status);
            errorInvalid = v.findViewById(R.id.errordocNotValid);
            uploadRequestOverImg = v.findViewById(R.id.uploadWarning);
            background = v.findViewById(R.id.card_view);
            description = v.findViewById(R.id._description);
        }
    }

    @Override
    public void launchNewCameraXActivity(DocumentType type, String docNotValid, String status, String ids) {
        if (context instanceof FICADocsActivity) {
            parentActivity.launchNewCameraXActivity(type, docNotValid, status, ids);
        } else {
            parentTwo.launchNewCameraXActivity(type, docNotValid, status, ids);
        }
    }
}
