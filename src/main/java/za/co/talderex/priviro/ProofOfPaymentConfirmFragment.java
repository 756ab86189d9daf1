/*
 * Shows a verified proof of payment and its attached documents, taking the payment data from the
 * hosting ProofOfPaymentActivity's vResponse and the layout id from the fragment arguments.
 * onCreateView picks theme colours and inflates the layout, then onViewCreated fills the payment
 * fields and tracking marks and builds one ImageId per attachment id, marking files already on the
 * device as info-only. A broadcast receiver, registered in onResume and removed in onPause or
 * onDestroy, turns a downloaded-images broadcast into AttachmentFile entries for the horizontal
 * list, and on a second action opens a full-size file in an external viewer. view() shows the
 * activity's loading mask and prepares a full-image request for one attachment.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.overviewproject.mime_types.GetBytesException;
import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.VerifyProofOfPaymentResponse;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link #create} factory method to
 * create an instance of this fragment.
 */
public class ProofOfPaymentConfirmFragment extends Fragment {
    /**
     * Argument key for the layout resource id that onCreateView inflates, so the Bundle given to
     * create() must carry it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private int colorImgTint;
    private int colorImgTintDisabled;
    private int colorTextTint;
    private final String TAG = "POP_PROOFN_FRAGMENT";
    /**
     * Broadcast action strings the receiver is registered for in onResume; onReceive compares the
     * incoming action with them, ignoring case, to pick its branch.
     */
    private final String IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED";
    private final String FULLIMAGE_DONE_LOADED = "FULLPOPIMAGE_DONE_LOADED";
    private Bundle args;
    /**
     * Static, so it holds whichever instance create() built most recently, shared by every
     * instance of the class.
     */
    private static ProofOfPaymentConfirmFragment thisFragment;
    /**
     * Backing list for the attachments RecyclerView; only the receiver appends to it, and view()
     * searches it by image id.
     */
    private List<AttachmentFile> attachments;
    private RecyclerView attachmentsView;
    private RecyclerView.LayoutManager attachLayoutManager;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    private Button btnSubmit;
    private ProofOfPaymentActivity parentActivity;
    private ImagesDownloadedReceiver imagesDownloadedReceiver;
    private SharedPreferences sharedPreferences;
    private RelativeLayout documentsView;
    /**
     * Belongs to the activity's layout, not this fragment's view, so view() and the receiver can
     * show or hide a mask covering the whole screen.
     */
    private RelativeLayout loadingMask;
    private TextView loadingMessage;
    private TextView noDocuments;
    /**
     * One ImageId per attachment id of the payment, replaced by a fresh list when onViewCreated
     * finds attachment ids.
     */
    private List<ImageId> ids = new ArrayList<>();
    public ProofOfPaymentConfirmFragment() {


    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ProofOfPaymentConfirmFragment.
     */
    public static ProofOfPaymentConfirmFragment create (Bundle args) {
        // The instance is also stored in the static thisFragment field, so each call replaces the
        // previously stored one.
        thisFragment = new ProofOfPaymentConfirmFragment();
        thisFragment.setArguments( args );
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must have been set through create(); with no Bundle the getInt call below
        // throws a NullPointerException.
        args = getArguments();
        parentActivity = (ProofOfPaymentActivity) getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // getInt returns 0 when the key is absent, and 0 is not a layout resource, so the inflate
        // call fails.
        int layoutId = args.getInt( PARAM_CONTENT_VIEW );
        // Only the exact value "LIGHT" selects the light colours; a missing preference defaults to
        // "DARK", and any other value also gets the dark colours.
        String theme = sharedPreferences.getString( "theme", "DARK" );
        if ( theme.equals( "LIGHT" ) ) {
            colorImgTint = ContextCompat.getColor( parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor( parentActivity, R.color.colorToolbarTextLight);
            colorImgTintDisabled = ContextCompat.getColor( parentActivity, R.color.colorToolbarIconsLight);
        }
        else {
            colorImgTint = ContextCompat.getColor( parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor( parentActivity, R.color.colorToolbarTextDark);
            // The disabled icon tint uses the light icon colour in both branches.
            colorImgTintDisabled = ContextCompat.getColor( parentActivity, R.color.colorToolbarIconsLight);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView paidFrom = view.findViewById(R.id.paidfrom_textview);
        TextView paidTo = view.findViewById(R.id.paidto_textview);
        TextView paidToBank = view.findViewById(R.id.paidto_bank_textview);
        TextView paidToAccountNo = view.findViewById(R.id.paidto_accno_textview);
        TextView reference = view.findViewById(R.id.reference_textview);
        TextView amount = view.findViewById(R.id.amount_textview);
        TextView stampDateTime = view.findViewById( R.id.stamp_datetime );
        LinearLayout stamp = view.findViewById( R.id.zerostamp );
        TextView pop_warning = view.findViewById( R.id.pop_message );
        TextView tobankHeader = view.findViewById( R.id.tobank_header );
        ImageView priviroCheck = view.findViewById( R.id.priviro_check );
        TextView priviro_progress = view.findViewById( R.id.priviro_inprogress_text );
        ImageView toBankCheck = view.findViewById( R.id.to_bank_check );
        TextView otherbank_progress = view.findViewById( R.id.otherbank_inprogress_text );
        TextView account_progress = view.findViewById( R.id.account_progress_text );
        TextView when = view.findViewById( R.id.when_textview );
        ImageView loadingDocs;


        attachmentsView = view.findViewById( R.id.attachmentView);
        documentsView = view.findViewById( R.id.docsView);
        noDocuments = view.findViewById( R.id.no_documents);
        // Looked up in the activity rather than in this fragment's view, since the loading panel
        // lives in the activity layout.
        loadingMask = (RelativeLayout) parentActivity.findViewById( R.id.loadingPanel);
        loadingMessage = parentActivity.findViewById( R.id.progress_message);
        attachLayoutManager = new LinearLayoutManager( parentActivity, LinearLayoutManager.HORIZONTAL, false );


        // A new empty list each time the view is created, so attachments from an earlier view are
        // not kept; the adapter shares this list with the receiver.
        attachments = new ArrayList<>();
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, attachments);
        attachmentsView.setAdapter( attachmentsAdapter );
        // Created here and registered only in onResume, which runs after the view exists.
        imagesDownloadedReceiver = new ImagesDownloadedReceiver();

        // Every field below is filled inside one try, so the first exception, for instance from a
        // missing part of the response, stops the rest and those views keep their layout defaults.
        try {
            VerifyProofOfPaymentResponse vResponse = parentActivity.vResponse;
            paidFrom.setText( vResponse.getPaymentInfo().getFromAccountName() );
            paidTo.setText(vResponse.getPaymentInfo().getRecipientInfo().getName() );
            // The account number is shown only for PAY_RECIPIENT recipients; every other recipient
            // type gets an empty field.
            if (vResponse.getPaymentInfo().getRecipientInfo().getRecipientType().equals(RecipientType.PAY_RECIPIENT))
                paidToAccountNo.setText(String.valueOf(vResponse.getPaymentInfo().getRecipientInfo().getAccountNumber()));
            else
                paidToAccountNo.setText("");
            paidToBank.setText(vResponse.getPaymentInfo().getRecipientInfo().getRecipientBankName() );
            reference.setText( vResponse.getPaymentInfo().getReference() );
            stamp.setRotation(vResponse.getStampRotation());
            // One South African English locale drives both the currency and the two date formats
            // below.
            Locale loc = new Locale("en", "ZA");
            NumberFormat nf = NumberFormat.getCurrencyInstance(loc);
            // Fixing both minimum and maximum at two forces exactly two decimals, so a whole
            // amount still shows cents.
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            SimpleDateFormat sdfStamp = new SimpleDateFormat(getResources().getString(R.string.date_stamp_format), loc);
            SimpleDateFormat sdfTransaction = new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), loc);
            // The stamp time is set only when a verification time exists; otherwise the layout's
            // text stays.
            if (vResponse.getPaymentInfo().getVerificationDateTime() != null)
                stampDateTime.setText(sdfStamp.format(vResponse.getPaymentInfo().getVerificationDateTime()));
            // Any comma in the formatted currency string is turned into a dot.
            amount.setText( nf.format(  vResponse.getPaymentInfo().getAmount() ).replace( ",", ".") );
            // The warning text is formatted with the current device time, not a time from the
            // response.
            pop_warning.setText(String.format(getString(R.string.proof_of_payment_warn), new Date()));
            tobankHeader.setText( vResponse.getPaymentInfo().getRecipientInfo().getRecipientBankName() );
            when.setText(sdfTransaction.format(vResponse.getPaymentInfo().getTransactionDateTime() ));

            // In both branches the PriviRo check is visible and its in-progress text hidden; only
            // the other-bank indicators depend on the two tracking flags.
            if (vResponse.getPaymentInfo().getPaymentTracking().isLeftPriviRo()) {
                priviroCheck.setVisibility( View.VISIBLE );
                priviro_progress.setVisibility( View.GONE );
                // Received by the other bank: show its check and the account progress text;
                // otherwise show the other bank's in-progress text.
                if (vResponse.getPaymentInfo().getPaymentTracking().isReceivedByOtherBank()) {
                    toBankCheck.setVisibility( View.VISIBLE );
                    otherbank_progress.setVisibility( View.GONE );
                    account_progress.setVisibility( View.VISIBLE );
                }
                else {
                    toBankCheck.setVisibility( View.GONE );
                    otherbank_progress.setVisibility( View.VISIBLE );
                    account_progress.setVisibility( View.GONE );
                }
            }
            else {
                // Not yet left PriviRo: every other-bank indicator and the account progress text
                // are hidden.
                priviroCheck.setVisibility( View.VISIBLE );
                priviro_progress.setVisibility( View.GONE );
                toBankCheck.setVisibility( View.GONE );
                otherbank_progress.setVisibility( View.GONE );
                account_progress.setVisibility( View.GONE );
            }
            loadingDocs = view.findViewById( R.id.loadingdocs );
            // A null id list hides the whole documents section; an empty list keeps it visible but
            // shows the "no documents" text instead.
            if (vResponse.getPaymentInfo().getAttachmentImageIds() != null) {
                view.findViewById( R.id.documents_header ).setVisibility( View.VISIBLE);
                view.findViewById( R.id.docsView ).setVisibility( View.VISIBLE);
                // Copied into a list so entries can be read by index.
                List<String> attList = new ArrayList<>(vResponse.getPaymentInfo().getAttachmentImageIds());
                if ( !attList.isEmpty() ) {
                    //we have some photos to process
                    ids = new ArrayList<>();
                    File physFile;
                    for (int x=0; x < attList.size(); x++) {
                        // Checks for the thumbnail as filesDir/<image_folder>/<image id>; the file
                        // name is the attachment id itself.
                        physFile = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
                        File imgFile = new  File(physFile, attList.get(x));
                        Log.i("FINDFILE", "Finding file imgFile " + imgFile.getName());
                        // A file already present is requested as info only, so its bytes need not
                        // be fetched again.
                        if(imgFile.exists()){
                            Log.d( "FINDFILE", "Existing file " + imgFile.length() );
                            //Image is already on the device, only its info is needed
                            ImageId id = new ImageId();
                            id.setImageId( attList.get( x ) );
                            //Not the full scale file
                            id.setFullImage(false);
                            //tell system is we already have this image so we may not download it
                            id.setInfoOnly(true);
                            ids.add( id );
                        }
                        else { //We need to tell system we need to download this image
                            // A missing file gets infoOnly false so the thumbnail itself is
                            // fetched; neither branch asks for the full-scale image.
                            ImageId id = new ImageId();
                            //Tell the system we don't have this image
                            id.setInfoOnly(false);
                            //Set the image id to download
                            id.setImageId( attList.get( x ) );
                            //Not the full scale file
                            id.setFullImage(false);
                            //Add this item to list
                            ids.add( id );
                        }
                    }
                    if (!ids.isEmpty()) {
                        //We have some photos to retrieve
                        Glide.with(this).load( "file:///android_asset/images/ani_loading.gif" ).into(loadingDocs);
                        documentsView.setVisibility( View.VISIBLE);
                        noDocuments.setVisibility( View.GONE);
                    }
                    else {
                        //We have no photos to retrieve
                        loadingDocs.setVisibility( View.GONE );
                        documentsView.setVisibility( View.GONE);
                        noDocuments.setVisibility( View.VISIBLE);
                    }
                }
                else {
                    //No attachment ids, hence no documents to show
                    loadingDocs.setVisibility( View.GONE );
                    documentsView.setVisibility( View.GONE);
                    noDocuments.setVisibility( View.VISIBLE);
                }

            }
            else {
                // Only the header and document view are hidden here; the "no documents" text is
                // left as the layout has it.
                view.findViewById( R.id.documents_header ).setVisibility( View.GONE);
                view.findViewById( R.id.docsView ).setVisibility( View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One filter carries both actions, so a single receiver handles the thumbnail and
        // full-image broadcasts.
        IntentFilter pop = new IntentFilter(IMAGES_DOWNLOADED);
        pop.addAction(FULLIMAGE_DONE_LOADED);
        // Registered as not exported, so broadcasts sent by other apps are not delivered to it.
        ContextCompat.registerReceiver( parentActivity, imagesDownloadedReceiver, pop, ContextCompat.RECEIVER_NOT_EXPORTED );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onPause has normally unregistered it already; unregistering again throws
            // IllegalArgumentException, which the empty catch swallows.
            parentActivity.unregisterReceiver( imagesDownloadedReceiver );
        }
        catch (Exception e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Paired with the registration in onResume, so the receiver only gets broadcasts while
            // the fragment is resumed.
            parentActivity.unregisterReceiver( imagesDownloadedReceiver );
        }
        catch (Exception e) {}
    }

    /**
     * Inner class, so it reads and changes the fragment's attachments list, views and
     * parentActivity directly.
     */
    private class ImagesDownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<ImageId> request;
            Log.e( "FILES", "Received files..." );
            if ( (intent.getAction().equalsIgnoreCase( IMAGES_DOWNLOADED )) ) {
                // "files" holds the Image records that were fetched and "requested" the ImageIds
                // that were asked for; both are read as serialized lists.
                List<Image> dFiles = (ArrayList<Image>) intent.getSerializableExtra("files");
                request = (ArrayList<ImageId>) intent.getSerializableExtra("requested");
                AttachmentFile attFile;
                // For each requested id the first Image with the same id is used and the inner
                // loop breaks, so attachments follow the request order and a requested id with no
                // matching Image adds nothing.
                for (ImageId id : request) {
                    for (Image img : dFiles) {

                        Log.w("IMAGE", "ImageId id: " + id.getImageId() + " Image id: " + img.getImageId() + " " + img.getFileSize() );

                        if ( img.getImageId().equals( id.getImageId() )) {

                            attFile = new AttachmentFile();
                            // Reads the file from the private app directory that getDir returns
                            // for the image_folder name, using the image id as the file name.
                            File imageFolder = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            File file1 = new File(imageFolder + File.separator + img.getImageId());
                            try {
                                // If reading fails the attachment still gets added, with an empty
                                // byte array as its image data.
                                attFile.setImageData( readFile( file1 ) );
                            } catch (IOException e) {
                                e.printStackTrace();
                                attFile.setImageData( new byte[0]);
                            }
                            attFile.setFile( file1 );
                            attFile.setDisplayName( img.getFileName() );
                            attFile.setImageId( img.getImageId() );
                            long len = img.getFileSize().longValue();
                            NumberFormat nf = NumberFormat.getNumberInstance( new Locale( "EN", "ZA" ) );
                            nf.setMinimumFractionDigits( 2 );
                            nf.setMaximumFractionDigits( 2 );
                            nf.setMinimumIntegerDigits( 1 );
                            String humanSize;
                            // Lengths above 1,024,000 bytes are shown in Mb, e.g. 3,145,728 gives
                            // 3.00Mb, and 1,024,001 gives 0.98Mb; lengths from 1,025 up to
                            // 1,024,000 use kb, e.g. 5,120 gives 5.00kb.
                            if ( len > (1024 * 1000)) {
                                Float fSize = Float.valueOf( len );
                                humanSize = String.format( "%sMb", nf.format( fSize / 1024 / 1024 ) ).replace( ",", "." );
                            }
                            else if ( len > 1024) {
                                Float fSize = Float.valueOf( len );
                                humanSize = String.format( "%skb", nf.format( fSize / 1024 ) ).replace( ",", "." );
                            }
                            else
                                humanSize = String.format( "%sbytes", len );
                            attFile.setDisplaySize( humanSize );
                            // Appended to the existing list, so entries from earlier broadcasts
                            // stay in front.
                            attachments.add( attFile );
                            break;
                        }
                    }
                }
                // A new adapter over the same list makes the RecyclerView rebind every entry,
                // including ones added by earlier broadcasts.
                attachmentsView.setAdapter( new PaymentsAttachmentAdapter(parentActivity, attachments ));
                attachmentsView.invalidate();
                // This goes through this fragment's own view. requireView throws
                // IllegalStateException if it has no view, for example after its view
                // was destroyed.
                ProofOfPaymentConfirmFragment.this.requireView().findViewById( R.id.loadingdocs ).setVisibility( View.GONE );
            }
            else if (intent.getAction().equalsIgnoreCase(FULLIMAGE_DONE_LOADED)) {
                try {
                    File physFile;
                    // Only the first Image in the list is used; an empty list does nothing, which
                    // leaves the loading mask as it is.
                    List<Image> dFiles = (ArrayList<Image>) intent.getSerializableExtra("files");
                    Log.d(TAG, "Broadcast data received " + dFiles.size());
                    if (!dFiles.isEmpty()) {
                        //If the list is not empty then "image file" must be there
                        Image item = dFiles.get( 0 );
                        //locate the downloaded file
                        physFile = new File(parentActivity.getFilesDir(), "downloads");
                        // Looks in filesDir/downloads using the Image's file name, the folder
                        // view() checks by display name.
                        File imgFile = new  File(physFile, item.getFileName());
                        /**
                         * Check if file is actually there before viewing
                         */
                        if (imgFile != null && imgFile.exists()) {
                            Log.w(TAG, "File exist and should be viewable");
                            // The authority string has to match a FileProvider declared for the
                            // app, and getUriForFile throws IllegalArgumentException for a file
                            // outside its configured paths, which the outer catch prints.
                            Uri imageUri = FileProvider.getUriForFile(context, "za.co.talderex.priviro.fileprovider", imgFile);
                            MimeTypeDetector detector = new MimeTypeDetector();
                            try {
                                // The MIME type is detected from the file itself and passed with
                                // the URI so the system can pick a viewer for that type.
                                String mimeTypeStr = detector.detectMimeType( imgFile.getAbsoluteFile());
                                if (imageUri != null) {
                                    //If we have valid Uri, then open it in an external viewer
                                    Log.w(TAG, "Uri is not null and should be viewable");

                                    Intent intentGoto = new Intent(Intent.ACTION_VIEW);
                                    // Grants the chosen viewer permission to read and write this
                                    // content URI, since the file lives in app-private storage.
                                    intentGoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    intentGoto.setDataAndType(imageUri, mimeTypeStr);
                                    // Checking for a matching activity first means startActivity
                                    // is only called when some app can handle the intent;
                                    // otherwise a toast is shown.
                                    List<ResolveInfo> resInfoList = parentActivity.getPackageManager().queryIntentActivities(intentGoto, 0);
                                    if (!resInfoList.isEmpty()) {
                                        parentActivity.startActivity(intentGoto);
                                        // The loading mask is hidden once a viewer has been
                                        // started, or when none is available.
                                        loadingMask.setVisibility( View.GONE );
                                    }
                                    else {
                                        Toast.makeText( parentActivity, "No viewer available to view file...", Toast.LENGTH_LONG ).show();
                                        loadingMask.setVisibility( View.GONE );
                                    }
                                } else {
                                    Log.e(TAG, "Uri is null!");
                                }
                            } catch (GetBytesException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No file at the expected path: the mask is hidden so the screen does
                            // not stay blocked.
                            Log.e(TAG, "PhysFile is null!");
                            loadingMask.setVisibility( View.GONE );
                        }

                    }
                } catch (Exception ex) {
                    // Any other failure in this branch, including a null "files" extra, is only
                    // printed.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * reads a binary file from disc
     *
     * @param file - file to be read
     * @return byte array of the file. Naturally this might lead to out of memory errors. :)
     * @throws IOException if errors occurred
     */
    private static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The stream opened above is closed in finally whether reading succeeds or fails.
        try {
            // Get and check length
            long longlength = f.length();
            // The cast detects files too large for one array, e.g. a length of 3,000,000,000
            // becomes a negative int, differs from the long value, and throws.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully( data );
            return data;
        } catch (Exception ioe) {
            // Every failure, the size check included, reaches the caller as an IOException
            // wrapping the original exception.
            throw new IOException( ioe );
        }
        finally {
            f.close();
        }
    }

    /**
     * Called with an attachment's image id, e.g. when one in the list is chosen; it only prepares
     * the request and shows the mask, and the receiver's full-image branch later opens the file
     * and hides the mask.
     */
    public void view(String imgId) {
        System.out.println("View File Attachment " + imgId);
        // A null or empty id returns before the mask is shown.
        if (imgId==null || imgId.isEmpty())
            return;

        for (AttachmentFile attFile : attachments) {
            // Every attachment with this id is handled, so duplicate entries repeat the work
            // below.
            if (attFile.getImageId().equals( imgId )) {
                Log.e( TAG, "This is the image we need to find in downloads:- " + attFile.getDisplayName() );
                File physFile = new File(parentActivity.getFilesDir(), "downloads");
                // Creates filesDir/downloads on first use so the existence check below has a
                // folder to look in.
                if (physFile != null && !physFile.exists())
                    physFile.mkdirs();

                ImageId id = new ImageId();
                // A new local list, separate from the ids field filled in onViewCreated.
                List<ImageId> ids = new ArrayList<>();
                File imgFile = new  File(physFile, attFile.getDisplayName());
                // A missing file asks for the full-scale image to be downloaded; an existing one
                // is requested as info only, not full image.
                if(imgFile != null && !imgFile.exists()) {
                    //Tell system we don't have this image on device
                    id.setImageId( attFile.getImageId() );
                    //Request the full scale file
                    id.setFullImage(true);
                    //tell system is that we don't have downloaded the image yet
                    id.setInfoOnly(false);
                }
                else {
                    //Already downloaded, only its info is needed
                    id.setImageId( attFile.getImageId() );
                    id.setFullImage(false);
                    id.setInfoOnly(true);
                }
                // Shows the activity's shared loading panel with a download message over the whole
                // screen.
                loadingMessage.setText( "Downloading...");
                loadingMask.setVisibility( View.VISIBLE );
                // performClick is called for each touch event, and returning true on ACTION_DOWN
                // makes the mask receive the whole gesture, so touches do not reach the views
                // under it.
                loadingMask.setOnTouchListener( (view, motionEvent) -> {
                    view.performClick();
                    return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
                } );
                ids.add( id );

            }
        }
    }
}
