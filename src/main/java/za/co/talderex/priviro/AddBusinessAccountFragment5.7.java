package za.co.talderex.priviro;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Fragment showing the business owners list and up to two support staff slots. The static fields
 * are shared by every instance, so a second instance overwrites the business type, mode, host
 * activity, adapter and request used by the first.
 */
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object> {

    private static BusinessType businessType;
    /**
     * Any value other than "EditBusiness" saves lookup results to the local
     * AddNewBusinessDataSource; "EditBusiness" hands them to OwnersMandatesStaffActivity instead.
     */
    private static String mode = "AddBusiness";

    private TextView supportTitle1;
    private TextView supportPhone1;
    private TextView supportRole1;
    private RelativeLayout supportStaff1;
    private TextView supportTitle2;
    private TextView supportPhone2;
    private TextView supportRole2;
    private RelativeLayout supportStaff2;
    private TileImageView sup2;
    private TileImageView sup1;
    private LinearLayout support_1;
    private LinearLayout support_2;
    private RecyclerView ownersView;
    private String serial;
    private SharedAddBusinessViewModel model;
    private View.OnLongClickListener supportStaffLongClick;
    private static AppCompatActivity parentActivity;
    private Context context;
    private SharedPreferences sharedPreferences;
    private List<TypeOfOwnerRoleAndStatus> owners;
    private static OwnersMandatesAdapter ownerAdapter;
    static ZeroAddBusinessRequest request;
    private List<TypeOfAccountStaffAndStatus> supportStaff;


    /**
     * Takes a FindFriendResponse as JSON and applies it to either staff or owner, chosen by
     * canonClassName. For staff, memberId picks the screen slot (1 or 2). For owners, it is an
     * index into owners, or -1 to insert a new owner.
     */
    private class FindImageId extends BackgroundTask {
        private Context context;
        private int memberId;
        private TypeOfAccountStaffAndStatus staff;
        private TypeOfOwnerRoleAndStatus owner;
        private String canonClassName;

        @Override
        protected void onPostExecute(Object result) {
            Log.e("OWNER",result.toString());
            FindFriendResponse response;
            Gson gson = GsonHelper.customGson;

            // Reassigns the fragment's field using this task's context.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            response = gson.fromJson(result.toString(), FindFriendResponse.class);

            Image image;

            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                try {
                    // Dispatch compares full class name strings, so moving or renaming the type
                    // classes makes both branches silently skip.
                    if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus")) {
                        image = response.getFriend().getImage();
                        byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                        String imageId = response.getFriend().getImage().getImageId();
                        // Staff images are written only when the bytes are non-empty and the id is
                        // non-empty.
                        if ((imageBytes.length > 0) && (!imageId.isEmpty())) {
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + imageId + ".bmp");

                            OutputStream os = null;
                            try {
                                // Checked before the stream is opened, so a rejected id leaves no
                                // file behind. The thrown IOException lands in the catch below,
                                // and the slot and list updates further down still run.
                                if (!isInsideDir(imageDir, dir)) {
                                    throw new IOException("Invalid image id: " + imageId);
                                }
                                os = new BufferedOutputStream(new FileOutputStream(dir));
                                os.write(imageBytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Only 1 and 2 have screen slots; any other memberId skips the view update
                        // but still updates the staff list and request.
                        if (memberId == 1) {
                                sup1.clearImage();
                                sup1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                                sup1.setScaleX(1F);
                                sup1.setScaleY(1F);
                                sup1.setAlpha(0.6F);
                                sup1.setImageURL(parentActivity, image.getImageId(), image.isFace(),true, null);

                                support_1.setVisibility(View.VISIBLE);
                                supportTitle1.setText(staff.getName());
                                supportPhone1.setText(staff.getPhoneNumber());
                                supportPhone1.setTag(staff.getPhoneCountryCode());
                                supportRole1.setText(staff.getStaffType());
                                supportStaff1.setTag(staff);
                                supportStaff1.setOnLongClickListener(supportStaffLongClick);
                                sup1.setOnLongClickListener(supportStaffLongClick);

                        } else if (memberId == 2) {
                                sup2.clearImage();
                                sup2.setImageURL(parentActivity, image.getImageId(), image.isFace(),true,null);

                                sup2.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                                sup2.setScaleX(1F);
                                sup2.setScaleY(1F);
                                sup2.setAlpha(0.6F);

                                support_2.setVisibility(View.VISIBLE);
                                supportTitle2.setText(staff.getName());
                                supportPhone2.setText(staff.getPhoneNumber());
                                supportPhone2.setTag(staff.getPhoneCountryCode());
                                supportRole2.setText(staff.getStaffType());
                                supportStaff2.setTag(staff);
                                supportStaff2.setOnLongClickListener(supportStaffLongClick);
                                sup2.setOnLongClickListener(supportStaffLongClick);

                        }
                        staff.setImage(image);
                        staff.setStatus(response.getFriend().getStatus());
                        String phoneNumber = staff.getPhoneCountryCode() + staff.getPhoneNumber();
                        String name = staff.getName();
                        // Matches on country code plus number, concatenated, and name. The break
                        // is required: removing inside a for-each and then iterating again throws
                        // ConcurrentModificationException. Only the first match is removed, and
                        // the re-added entry ends up last.
                        for (TypeOfAccountStaffAndStatus s : supportStaff) {
                            if (phoneNumber.equals(s.getPhoneCountryCode() + s.getPhoneNumber()) && name.equals(s.getName())) {
                                supportStaff.remove(s);
                                break;
                            }
                        }
                        supportStaff.add(staff);
                        request.setSupportStaffs(supportStaff);
                        model.select(request);
                    } else if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus")) {
                        image = response.getFriend().getImage();
                        owner.setImage(image);
                        owner.setStatus(response.getFriend().getStatus());

                        byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                        String imageId = response.getFriend().getImage().getImageId();
                        // Owner images need only non-null bytes, so a zero-length array is still
                        // written as an empty file.
                        if ((imageBytes != null) && (!imageId.isEmpty())) {
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + imageId + ".bmp");

                            OutputStream os = null;
                            try {
                                if (!isInsideDir(imageDir, dir)) {
                                    throw new IOException("Invalid image id: " + imageId);
                                }
                                os = new BufferedOutputStream(new FileOutputStream(dir));
                                os.write(imageBytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (owner.isFudiciary()) {
                                // A fiduciary owner with no image gets the business icon,
                                // PNG-encoded, stored in memory under the id "defaultBusiness".
                                Bitmap conv_bm = ((BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_whoisthis_1)).getBitmap();
                                File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                                if (!imageDir.exists()) {
                                    imageDir.mkdirs();
                                }
                                File dir = new File(imageDir + File.separator + "defaultBusiness.bmp");
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                conv_bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                Image defaultImage = new Image();
                                defaultImage.setFace(false);
                                defaultImage.setImageId("defaultBusiness");
                                defaultImage.setImageBytes(stream.toByteArray());
                                owner.setImage(defaultImage);

                            }
                        }
                        // Remove then add at the same index replaces the entry in place, keeping
                        // its position. memberId must be below owners.size().
                        if (memberId > -1) {
                            owners.remove(memberId);
                            owners.add(memberId, owner);
                        } else if (!businessType.equals(BusinessType.SOLE_OWNER)) {
                            boolean placed = false;
                            for (int ndx = 0; ndx < owners.size(); ndx++) {
                                Log.e("ADDOWNER","Add owner 10");
                                TypeOfOwnerRoleAndStatus o = owners.get(ndx);
                                // Rows whose names start with these group prefixes act as headers.
                                // A new owner is placed before the first one, so real owners stay
                                // above them. The match is case-sensitive.
                                if (o.getPreferredName().startsWith("who owns ") ||
                                        o.getPreferredName().startsWith("directors of ") ||
                                        o.getPreferredName().startsWith("members of ")) {
                                    owners.add(ndx, owner);
                                    placed = true;
                                    break;
                                }
                            }
                            if (!placed) {owners.add(owner); }
                        } else owners.add(owner);

                        ownerAdapter.notifyDataSetChanged();
                        // Always scrolls to the last row, even when the new owner was inserted
                        // higher up.
                        ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                        request.setBusinessOwners(owners);
                    }
                    Log.e("ADDBUSINESS_FRAGMENT5","Saving...");
                    // In add mode the whole request is saved on every lookup, keyed by serial. In
                    // edit mode the submit button label changes and the activity's model gets the
                    // request.
                    if (!mode.equals("EditBusiness")) {
                        AddNewBusinessDataSource db = new AddNewBusinessDataSource(parentActivity, serial);
                        db.update(request);
                        db.close();
                    } else {
                        OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                        OwnersMandatesStaffActivity.model.select(request);
                    }
                    // The dirty flag is set only when the host is OwnersMandatesStaffActivity.
                    if (parentActivity instanceof OwnersMandatesStaffActivity) OwnersMandatesStaffActivity.dirty = true;

                } catch (Throwable e) {
                    // Rethrows unchanged, so any failure in the success branch propagates,
                    // skipping the save and the dirty flag.
                    throw e;
                }

            } else if (response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.getCode()) {
                Bitmap conv_bm;
                image = new Image();
                image.setFace(false);
                if (owner != null && owner.isFudiciary()) {
                    InputStream is = getResources().openRawResource(R.drawable.ic_whoisthis_1);
                    conv_bm = BitmapFactory.decodeStream(is);
                    image.setImageId("defaultBusiness");
                    image.setImageBytes(new byte[0]);
                } else {
                    image.setImageId("defaultPerson");
                    InputStream is = getResources().openRawResource(R.raw.ic_person_silhouette_white);
                    conv_bm = BitmapFactory.decodeStream(is);
                    image.setImageBytes(new byte[0]);
                }
                BitmapDrawable mDrawable = new BitmapDrawable(getResources(), conv_bm);
                DrawableCompat.wrap(mDrawable);
                // The tint is applied when the drawable is drawn. The pixels of the bitmap
                // returned by getBitmap, which are compressed later, are not changed by it.
                DrawableCompat.setTint(mDrawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));
                Bitmap outBitmap = mDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus")) {
                    if (memberId == 1) {
                        sup1.clearImage();
                        sup1.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                        sup1.setScaleX(1F);
                        sup1.setScaleY(1F);
                        sup1.setAlpha(0.6F);
                        Bitmap finalOutBitmap = outBitmap;
                        BitmapDrawable finalMDrawable = mDrawable;
                        // Compression and the file write run later on the UI thread. The staff
                        // entry at the end of this branch gets this same Image object first, so
                        // its bytes are empty until the posted block runs.
                        sup1.post(() -> {
                            finalOutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            image.setImageBytes(stream.toByteArray());
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            // The fixed name means every invited person overwrites the same file.
                            // No folder check is needed because the name does not come from the
                            // response.
                            File dir = new File(imageDir + File.separator + "defaultPerson.jpg");

                            OutputStream os = null;
                            try {
                                os = new BufferedOutputStream(new FileOutputStream(dir));
                                os.write(image.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            sup1.clearImage();
                            sup1.setImageDrawable(finalMDrawable);

                            support_1.setVisibility(View.VISIBLE);
                            supportTitle1.setText(staff.getName());
                            supportPhone1.setText(staff.getPhoneNumber());
                            supportPhone1.setTag(staff.getPhoneCountryCode());
                            supportRole1.setText(staff.getStaffType());
                            supportStaff1.setTag(staff);
                            supportStaff1.setOnLongClickListener(supportStaffLongClick);
                            sup1.setOnLongClickListener(supportStaffLongClick);
                        });
                    } else if (memberId == 2) {
                        sup2.clearImage();
                        sup2.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                        sup2.setScaleX(1F);
                        sup2.setScaleY(1F);
                        sup2.setAlpha(0.6F);
                        BitmapDrawable finalMDrawable = mDrawable;
                        sup2.post(() -> {
                            // conv_bm is the bitmap wrapped by mDrawable, so slot 2 compresses the
                            // same pixels that slot 1 reads through outBitmap.
                            conv_bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            image.setImageBytes(stream.toByteArray());
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + "defaultPerson.jpg");

                            OutputStream os = null;
                            try {
                                os = new BufferedOutputStream(new FileOutputStream(dir));
                                os.write(image.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            sup2.clearImage();
                            sup2.setImageDrawable(finalMDrawable);
                            
                            support_2.setVisibility(View.VISIBLE);
                            supportTitle2.setText(staff.getName());
                            supportPhone2.setText(staff.getPhoneNumber());
                            supportPhone2.setTag(staff.getPhoneCountryCode());
                            supportRole2.setText(staff.getStaffType());
                            supportStaff2.setTag(staff);
                            supportStaff2.setOnLongClickListener(supportStaffLongClick);
                            sup2.setOnLongClickListener(supportStaffLongClick);
                        });
                        
                    }
                    staff.setImage(image);
                    // With an invalid number the response may have no friend, so the status falls
                    // back to "Invited".
                    staff.setStatus(response.getFriend() == null ? "Invited" : response.getFriend().getStatus());
                    String phoneNumber = staff.getPhoneCountryCode() + staff.getPhoneNumber();
                    String name = staff.getName();
                    for (TypeOfAccountStaffAndStatus s : supportStaff) {
                        if (phoneNumber.equals(s.getPhoneCountryCode() + s.getPhoneNumber()) && name.equals(s.getName())) {
                            supportStaff.remove(s);
                            break;
                        }
                    }
                    supportStaff.add(staff);
                    request.setSupportStaffs(supportStaff);
                    model.select(request);
                } else if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus")) {
                    owner.setImage(image);
                    if (memberId > -1) {
                        owners.remove(memberId);
                        owners.add(memberId, owner);
                    } else {
                        // With zero or one owner the new one is appended without searching.
                        if (owners.size() > 1) {
                            // Insert before the first placeholder entry, otherwise append
                            int ndx = 1;
                            // The search starts at 1, so the entry at index 0 is never treated as
                            // a placeholder and always stays first.
                            for (; ndx < owners.size(); ndx++) {
                                TypeOfOwnerRoleAndStatus o = owners.get(ndx);
                                // A placeholder row has no user id and is named "placeholder", in
                                // any case.
                                if (o.getUserId() == null && o.getName().equalsIgnoreCase("placeholder")) {
                                    break;
                                }
                            }
                            if (ndx == 0) {
                                owners.add(owner);
                            } else {
                                owners.add(ndx,owner);
                            }
                        } else {
                            owners.add(owner);
                        }
                    }
                    ownerAdapter.notifyDataSetChanged();
                    ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                    request.setBusinessOwners(owners);

                    model.select(request);

                }

                if (!mode.equals("EditBusiness")) {
                    AddNewBusinessDataSource db = new AddNewBusinessDataSource(parentActivity, serial);
                    db.update(request);
                    db.close();
                } else {
                    OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                    OwnersMandatesStaffActivity.model.select(request);
                }
                if (parentActivity instanceof OwnersMandatesStaffActivity) OwnersMandatesStaffActivity.dirty = true;
            } else if (response.getErrorCode() == 401) {
                RefreshToken refreshToken = new RefreshToken(getActivity(), AccountsActivity.loggedInUser, "za.co.talderex.addbusiness3.getimage");
                Thread t = new Thread(refreshToken);
                t.start();
            } else {
                // Any other error code shows a dialog with the fixed tag 3811, the server's code
                // and its message. Owners, staff and the request stay unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                // Add the buttons
                builder.setCancelable(true)
                        .setMessage(String.format("[%s] {%s} %s", 3811, response.getErrorCode(), response.getErrorCodeMessage()))
                        .setTitle("Invite Error!")
                        .setIcon(R.drawable.ic_question_amber)
                        .setNeutralButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        });
                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }

        /**
         * The trailing separator stops a sibling folder that shares the prefix (images2 against
         * images) from passing. Canonical paths resolve "..", so an id that climbs out of the
         * folder returns false. A failure to resolve also returns false, so nothing is written.
         */
        private boolean isInsideDir(File baseDir, File file) {
            try {
                String base = baseDir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }

}
