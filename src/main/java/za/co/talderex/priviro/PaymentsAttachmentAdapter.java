/*
 * Binds a list of attachments to horizontal RecyclerView cards and shows a preview image in each.
 * For each bind, the attachment's bytes are written to a file under the app's private "downloads"
 * folder. The MIME type is then read from that file, and the preview is chosen from it: a PDF gets
 * its first page rendered, and any other file gets its thumbnail or image bytes decoded at half
 * scale. A tap passes the card's image id to the hosting activity's view method, and a long press
 * toggles the card's transparency and calls delete. The host activity is resolved once in the
 * constructor and kept in parent for that dispatch.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.overviewproject.mime_types.GetBytesException;
import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.types.AttachmentFile;

public class PaymentsAttachmentAdapter extends RecyclerView.Adapter<PaymentsAttachmentAdapter.ViewHolder> implements ViewDeleteAttachment {

    private Context context;
    /**
     * The caller's list is stored by reference and read by position on every bind, so changes to
     * it need the usual RecyclerView notify calls to show up.
     */
    List<AttachmentFile> data;
    /**
     * Starts at -1 and is otherwise only written by each ViewHolder constructor.
     */
    private int selectedItem = -1;

    /**
     * Host activity used by view(); it stays null when the context matches none of the branches in
     * the constructor.
     */
    private Activity parent;

    /**
     * Holds a reference to this same adapter, set at the end of the constructor.
     */
    public PaymentsAttachmentAdapter thisAdapter;

    Animation fab_open, fab_close, fab_rotateForward, fab_rotateBackward;

    public PaymentsAttachmentAdapter(Context context, List<AttachmentFile> data) {
        Log.w("Adapter", context.getClass().getSimpleName());
        this.context = context;
        // The first six host types are matched by a substring of the simple class name, so any
        // class whose name contains that text also matches. The last two use instanceof. The first
        // match wins.
        if (context.getClass().getSimpleName().contains("PaymentsActivity")) {
            this.parent = (PaymentsActivity) context;
        } else if (context.getClass().getSimpleName().contains("AddPayeeDetailsActivity")) {
            this.parent = (AddPayeeDetailsActivity) context;
        } else if (context.getClass().getSimpleName().contains("SendMoneyActivity")) {
            this.parent = (SendMoneyActivity) context;
        } else if (context.getClass().getSimpleName().contains("TransactionHistoryDetailActivity")) {
            this.parent = (TransactionHistoryDetailActivity) context;
        } else if (context.getClass().getSimpleName().contains("AddSendMoneyDetailsActivity")) {
            this.parent = (AddSendMoneyDetailsActivity) context;
        } else if (context.getClass().getSimpleName().contains("SendMoneyConfirmAndThankyouActivity")) {
            this.parent = (SendMoneyConfirmAndThankyouActivity) context;
        } else if (context instanceof ProofOfPaymentActivity) {
            this.parent = (ProofOfPaymentActivity) context;
        } else if (context instanceof AccountAuthorisationsActivity) {
            this.parent = (AccountAuthorisationsActivity) context;
        }
        this.data = data;
        thisAdapter = this;
    }

    @Override
    public PaymentsAttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_horizontal_cardview, parent, false);
        // These four animations are loaded again each time a holder is created, and each load
        // replaces the shared fields, so they always hold the latest set.
        fab_open = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fab_close);
        fab_rotateForward = AnimationUtils.loadAnimation(parent.getContext(), R.anim.rotate_forward);
         fab_rotateBackward = AnimationUtils.loadAnimation(parent.getContext(), R.anim.rotate_backward);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Locale defaultLocale = Locale.getDefault();
        // Uses the en-ZA number format when no user is logged in or when the user's getIdd() is
        // 27; otherwise the device's default locale is used.
        NumberFormat format = NumberFormat
                .getNumberInstance(
                        AccountsActivity.loggedInUser == null ||  AccountsActivity.loggedInUser.getIdd() == 27 ?
                                new Locale(
                                        "en",
                                        "ZA") : defaultLocale);
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(0);
        // With FLOOR rounding and at most one fraction digit, 4.96 would be formatted as "4.9",
        // never rounded up to "5".
        format.setRoundingMode(RoundingMode.FLOOR);

        // Long division truncates, so a size of 5000 bytes gives 4 here.
        long fileValue = data.get(position).getSize() / 1024;

        format.format(fileValue);

        holder.fileName.setText(data.get(position).getDisplayName());

        // The size label comes from the item's own display string, not from the value formatted
        // above.
        holder.fileSize.setText(data.get(position).getDisplaySize());
        holder.imageId = data.get(position).getImageId();
        FileOutputStream writer = null;
        File directory;
        File out = null;
        try {
            // The file is named after the attachment's File name inside filesDir/downloads. Two
            // items with the same name share one path, and the later bind replaces the earlier
            // file.
            directory = new File(context.getFilesDir(), "downloads");
            out = new File(directory, data.get(position).getFile().getName());
            if (out.exists()) {
                // An existing file is deleted first, so the new bytes never land on top of stale
                // content.
                out.delete();
            }
            File tmp = out.getParentFile();
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            out.createNewFile();
            writer = new FileOutputStream(out);
            // Full image data takes priority over the thumbnail when writing. If both are null, an
            // empty file is left on disk.
            if (data.get(position).getImageData() != null) {
                writer.write(data.get(position).getImageData());
            } else {
                if (data.get(position).getThumbNail() != null) {
                    writer.write(data.get(position).getThumbNail());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (Objects.nonNull(writer)) {
                    // The stream is closed before MIME detection so the detector reads the
                    // complete written bytes.
                    writer.close();
                }
                // The type is detected from the file just written, so the preview path depends on
                // the bytes rather than on any stored metadata.
                String fileMimeType = new MimeTypeDetector().detectMimeType(out);
                Log.e("MIMIMIME", "Mime type: " + fileMimeType);
                if (fileMimeType.equalsIgnoreCase("application/pdf")) {
                    final File pdfFile = out;
                    // Posting to the image view queues the rendering on that view's UI thread
                    // instead of doing it inline during the bind.
                    holder.fileImage.post(
                            new Runnable() {
                                File pdf = pdfFile;

                                @Override
                                public void run() {
                                    try {
                                            Uri uri = Uri.fromFile(pdf);
                                            // The file is opened read-only through a file Uri.
                                            // PdfRenderer needs a seekable descriptor like this
                                            // one.
                                            ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                                            if (fileDescriptor != null) {
                                                PdfRenderer renderer = new PdfRenderer(fileDescriptor);
                                                if (renderer.getPageCount() > 0) {
                                                    PdfRenderer.Page page = renderer.openPage(0);
                                                    // Create a bitmap to render the page
                                                    Bitmap bitmap = Bitmap.createBitmap(
                                                            page.getWidth(),
                                                            page.getHeight(),
                                                            Bitmap.Config.ARGB_8888
                                                    );
                                                    page.render(
                                                            bitmap,
                                                            null,
                                                            null,
                                                            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                                    );

                                                    holder.fileImage.setImageBitmap(bitmap);
                                                    // The page is closed before the renderer.
                                                    // PdfRenderer allows only one open page and expects
                                                    // it to be closed before the renderer itself is
                                                    // closed.
                                                    page.close();


                                                }
                                                renderer.close();
                                            } else {
                                                System.out.println("fileDescriptor is null");
                                            }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Hide the loading indicator of the hosting activity
                                        try {
                                            // This runs whether or not rendering succeeded. If the
                                            // context is not an Activity or the loadingdocs view
                                            // is absent, the exception is swallowed and nothing is
                                            // hidden.
                                            Activity activity = (Activity)context;
                                            ImageView loading = activity.findViewById(R.id.loadingdocs);
                                            loading.setVisibility(View.GONE);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                            }
                    );
                } else if (data.get(position).getThumbNail() != null && data.get(position).getThumbNail().length > 0) {
                    holder.fileImage.post(
                            () -> {
                                Bitmap image =
                                        BitmapFactory.decodeByteArray(
                                                data.get(position).getThumbNail(),
                                                0,
                                                data.get(position).getThumbNail().length);

                                // Scaling by 0.5 on both axes halves each side, so a 400x300
                                // thumbnail becomes 200x150.
                                Matrix mat = new Matrix();
                                mat.postScale(.5f, .5f);
                                try {
                                    // If decodeByteArray returned null, the getWidth call throws
                                    // here and the catch runs. The original, possibly null, bitmap
                                    // is then set on the view.
                                    image =
                                            Bitmap.createBitmap(
                                                    image,
                                                    0,
                                                    0,
                                                    image.getWidth(),
                                                    image.getHeight(),
                                                    mat,
                                                    false
                                            );
                                } catch (Exception e) {
                                    // When scaling fails, the logged-in user's name and phone
                                    // number, a crash description and the build variant are
                                    // attached as Crashlytics custom keys, and the phone number is
                                    // set as the user id.
                                    FirebaseCrashlytics.getInstance()
                                            .setCustomKey(
                                                    "user",
                                                    AccountsActivity.loggedInUser.getUserName()
                                                            + " "
                                                            + AccountsActivity.loggedInUser.getSurName()
                                            );
                                    FirebaseCrashlytics.getInstance()
                                            .setCustomKey("phonenumber", AccountsActivity.loggedInUser.getTelNumber());
                                    FirebaseCrashlytics.getInstance()
                                            .setCustomKey(
                                                    "crash",
                                                    String.format(
                                                            "%s %s %s",
                                                            166,
                                                            getClass().getSimpleName(),
                                                            e.getMessage()
                                                    )
                                            );
                                    FirebaseCrashlytics.getInstance()
                                            .setCustomKey("BuildVariant", "prod");
                                    FirebaseCrashlytics.getInstance()
                                            .setUserId(AccountsActivity.loggedInUser.getTelNumber());
                                    e.printStackTrace();
                                }

                                holder.fileImage.setImageBitmap(image);
                            }
                    );
                } else if (data.get(position).getImageData() != null && data.get(position).getImageData().length > 0) {
                    holder.fileImage.post(
                            () -> {
                                // Same half-scale decode as the thumbnail branch, but used only
                                // when no thumbnail bytes exist.
                                Bitmap image =
                                        BitmapFactory.decodeByteArray(
                                                data.get(position).getImageData(),
                                                0,
                                                data.get(position).getImageData().length);

                                Matrix mat = new Matrix();
                                mat.postScale(.5f, .5f);
                                try {
                                    image =
                                            Bitmap.createBitmap(
                                                    image,
                                                    0,
                                                    0,
                                                    image.getWidth(),
                                                    image.getHeight(),
                                                    mat,
                                                    false
                                            );
                                } catch (Exception e) {
                                    // Only the crash description is recorded here; no user details
                                    // are attached.
                                    FirebaseCrashlytics.getInstance()
                                            .setCustomKey(
                                                    "crash",
                                                    String.format(
                                                            "%s %s %s",
                                                            188,
                                                            getClass().getSimpleName(),
                                                            e.getMessage()
                                                    )
                                            );
                                    e.printStackTrace();
                                }

                                holder.fileImage.setImageBitmap(image);
                            }
                    );
                }
            } catch (IOException | GetBytesException e) {
                e.printStackTrace();
            }
        }

        // A tap forwards the holder to view(), which passes its imageId to the host activity.
        holder.attachmentsCard.setOnClickListener(v -> {
            Log.e("VIEW", "Inside adapter view clicked " + holder.imageId);
            view(holder);
        });

        holder.attachmentsCard.setOnLongClickListener(v -> {
            Log.e("CARD", "Inside View onLongclicked ");
            // Each long press toggles the card between half and full opacity before delete() is
            // called.
            if (holder.attachmentsCard.getAlpha() == 0.5f)
                holder.attachmentsCard.setAlpha(1);
            else
                holder.attachmentsCard.setAlpha(0.5f);
            delete(holder);
            // Returning true consumes the long press, so it does not also trigger the click
            // listener.
            return true;
        });

    }

    /**
     * Reads the whole file into one array. Lengths that do not fit in an int are rejected:
     * 3,000,000,000 casts to a negative int, which differs from the long, so the IOException is
     * thrown.
     */
    private byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            f.close();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void view(ViewHolder holder) {
        Log.w("ADAPTER", "Redirect..." + parent.getClass().getSimpleName());
        // Only these four host types receive the view call. For any other host, or a null parent,
        // nothing is dispatched beyond the log line above.
        if (parent instanceof TransactionHistoryDetailActivity) {
            TransactionHistoryDetailActivity t = (TransactionHistoryDetailActivity) parent;
            t.view(holder.imageId);
        } else if (parent instanceof ProofOfPaymentActivity) {
            ProofOfPaymentActivity t = (ProofOfPaymentActivity) parent;
            t.view(holder.imageId);
        } else if (parent instanceof AccountAuthorisationsActivity) {
            AccountAuthorisationsActivity t = (AccountAuthorisationsActivity) parent;
            t.view(holder.imageId);
        } else if (parent instanceof AddPayeeDetailsActivity) {
            AddPayeeDetailsActivity t = (AddPayeeDetailsActivity) parent;
            t.view(holder.imageId);
        }
    }

    @Override
    public void delete(ViewHolder holder) {

    }


    /**
     * Caches the card's child views and carries the id of the attachment bound to it, which the
     * click handler reads.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Starts false for every new holder.
         */
        boolean isFabOpen;
        TextView fileName;
        TextView fileSize;
        ImageView fileImage;
        /**
         * Set on each bind from the item's getImageId(), so it always reflects the current
         * position's attachment.
         */
        String imageId;
        CustomFAB fab_Delete, fab_View;
        ImageButton deleteButton, viewButton;
        CardView attachmentsCard;

        ViewHolder(final View itemView) {
            super(itemView);
            fileName = itemView
                    .findViewById(
                            R.id.imageData1);
            fileSize = itemView
                    .findViewById(
                            R.id.imageData2);
            fileImage = itemView
                    .findViewById(
                            R.id.fileImage);
            fab_Delete = itemView.findViewById(R.id.delete_fab);
            fab_View = itemView.findViewById(R.id.view_fab);
            // Both FABs contain a child with the same id, so each button is looked up inside its
            // own FAB rather than from itemView.
            deleteButton = fab_Delete.findViewById(R.id.imgButton);
            viewButton = fab_View.findViewById(R.id.imgButton);
            attachmentsCard = itemView.findViewById(R.id.attachment_view);
            isFabOpen = false;
            // A holder under construction is not yet bound, so getBindingAdapterPosition() returns
            // NO_POSITION (-1) here.
            selectedItem = getBindingAdapterPosition();
            // Tagging the item view with its holder lets code that only has the view get back to
            // the holder.
            itemView.setTag(this);
        }
    }

}
