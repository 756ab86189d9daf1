/*
 * Lists registration documents in a RecyclerView, each row showing the document type label, a
 * decoded image preview, a rounded size and a delete icon. Pressing the icon opens a yes/no
 * dialog. Yes removes the named file from the app's image folder in internal storage and calls a
 * static resumeMe() on the hosting screen, chosen by the context's class name. The adapter never
 * removes entries from its list, which it holds by reference; rows only change when the hosting
 * fragment reloads.
 */
package za.co.talderex.priviro;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.RegistrationDocument;

public class RegisterIDDocumentAdapter extends RecyclerView.Adapter<RegisterIDDocumentAdapter.ViewHolder> implements za.co.talderex.priviro.DeleteAttachment {
    private List<RegistrationDocument> data;
    private Context context;


    public RegisterIDDocumentAdapter(Context context, List<RegistrationDocument> data){
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.layout_recycle_doc_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        //Use the provided View Holder on the onCreateViewHolder method to populate the current row on the RecyclerView
        holder.delete.bringToFront();
        // The row label is the text of the document's type, not its file name.
        holder.fileName.setText((data.get(position).getDocumentType()).getText());
        Log.w("Adapter", "Content length: " + data.get(position).getContent().length);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        // Use a smaller pixel format on low-memory devices
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Low-RAM devices decode to RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's
        // 4, halving the memory cost of each preview.
        if(activityManager.isLowRamDevice()){
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }else{
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        // If the bytes are not a decodable image, decodeByteArray returns null and the image view
        // ends up empty.
        Bitmap bm = BitmapFactory.decodeByteArray(data.get(position).getContent(), 0, data.get(position).getContent().length, options);

        holder.fileImage.setImageBitmap(bm);
        holder.fileImage.refreshDrawableState();

        NumberFormat currency = NumberFormat.getNumberInstance(new Locale("en", "ZA"));
        currency.setMaximumFractionDigits(1);
        currency.setMinimumFractionDigits(0);
        currency.setRoundingMode(RoundingMode.CEILING);
        // Integer division truncates the size. 2500000 bytes is over the threshold and shows "2M";
        // 800000 bytes shows 800000/1024 = 781, i.e. "781k".
        if(data.get(position).getContent().length > 900000){
            holder.fileSize.setText(String.format("%sM", data.get(position).getContent().length/1024/1024));
        }else{
            holder.fileSize.setText(String.format("%sk", data.get(position).getContent().length/1024));
        }

        Log.e("FS", "Holder filesize " + holder.fileSize.getText().toString());

        // Deletion starts on ACTION_DOWN. The listener returns false so the touch is not consumed,
        // and the position comes from the last bind of this row.
        holder.delete.setOnTouchListener((v, event) -> {
            v.performClick();
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                delete(data.get(position).getFilename());
            }
            return false;
        });

    }

    @Override
    public int getItemCount() {
        //Return the item count in the data
        return data.size();
    }

    public RegistrationDocument getData(int position) {
        return data.get(position);
    }

    @Override
    public void delete(String filename) {

        // The dialog cannot be dismissed by tapping outside it, so the user must choose Yes or No.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
        builder
                .setCancelable(false)
                .setMessage(String.format("Delete file %s?", filename))
                .setTitle("Delete file")
                .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_question_amber))
                .setNegativeButton("No", (dialog, which) ->
                {
                    dialog.dismiss();
                })
                .setPositiveButton("Yes", (d, id) ->
                {
                    Log.w("DELETE", "Delete attachment");
                    // Files live in a folder under getFilesDir() named by the image_folder
                    // resource; a missing file is skipped, and the screen is still refreshed.
                    File imageFolder = new File(context.getFilesDir(), context.getResources().getString(R.string.image_folder));
                    File file = new File(imageFolder, filename);
                    if(file.exists()){
                        file.delete();
                    }

                    // AddChildActivity refreshes AddChildFragment. In any other host, files whose
                    // names start with "proof" trigger no refresh, and all others refresh
                    // NewCustomerFragment2.
                    if(context.getClass().getSimpleName().equalsIgnoreCase("AddChildActivity")){
                        AddChildFragment.resumeMe();
                    }else{
                        if(!filename.startsWith("proof")){
                            NewCustomerFragment2.resumeMe();
                        }
                    }
                })
        ;
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        ImageView fileImage;
        TextView fileSize;
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            //Initialize the views
            fileName = itemView.findViewById(R.id.filename);
            fileSize = itemView.findViewById(R.id.filesize);
            fileImage = itemView.findViewById(R.id.document);
            delete = itemView.findViewById(R.id.delete_x);
            // Tagging the row view with its holder lets code that only has the view get back to
            // the holder.
            itemView.setTag(this);
        }
    }

}
