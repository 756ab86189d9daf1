package za.co.talderex.priviro;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import okhttp3.Callback;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Step of the add-business flow that lists owners and support staff. It takes results from the add
 * and edit screens through addButtonClicked. The request, adapter, host activity, mode and
 * business type are static fields, so every instance shares them.
 */
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object> {

    static ZeroAddBusinessRequest request;
    private Context context;
    private static String mode = "AddBusiness";
    private static OwnersMandatesAdapter ownerAdapter;
    private static AppCompatActivity parentActivity;
    private List<TypeOfOwnerRoleAndStatus> owners;
    private RecyclerView ownersView;
    private String serial;
    private List<TypeOfAccountStaffAndStatus> supportStaff;
    private SharedPreferences sharedPreferences;
    private static BusinessType businessType;

    private SharedAddBusinessViewModel model;

    /**
     * Applies one add or edit result, chosen by the intent action, to owners or supportStaff.
     * Owners with a phone number, and all staff, are handed to FindImageId instead of being added
     * here.
     */
    @Override
    public void addButtonClicked(Intent intent) {
        Log.e("ADDBUSINESS_FRAGMENT5", "Inside addButtonClicked of Fragment");
        Log.w("ADDBUSINESS_FRAGMENT5", "Fragment action? " + intent.getAction());
        Log.w("ADDBUSINESS_FRAGMENT5", "Owner position: " + intent.getIntExtra("position",-1));
        Log.w("ADDBUSINESS_FRAGMENT5", "Owner rejectedID: " + intent.getLongExtra("ownerRejectedId",-1));

        // Sets the host's dirty flag for every action, even one rejected below as a duplicate.
        if (parentActivity instanceof OwnersMandatesStaffActivity) {
            OwnersMandatesStaffActivity.dirty = true;
        }

        if (intent.getAction().equals("addbusiness_add_owner") || intent.getAction().equals("addownersmandates_add_owner")) {

            boolean existingOwner = false;
            String message = "";
            String cause = "";

            // A placeholder row is matched by name "placeholder" and a preferred name equal to the
            // extra. It is removed and its flag cleared: flag 1 for text starting "who owns " or
            // "members ", flag 2 otherwise. The break right after remove() keeps the iterator from
            // moving on over the changed list.
            if(intent.hasExtra("replaceHolder")) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                int i = 0;
                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus ph = iterator.next();
                    if(ph.getName().equalsIgnoreCase("placeholder") && ph.getPreferredName().equalsIgnoreCase(intent.getStringExtra("replaceHolder"))) {
                        owners.remove(i);
                        if(intent.getStringExtra("replaceHolder").startsWith("who owns ") || intent.getStringExtra("replaceHolder").startsWith("members ")) {
                            request.setOwnerPlaceholder1(false);
                            model.select(request);
                        } else {
                            request.setOwnerPlaceholder2(false);
                            model.select(request);
                        }
                        break;
                    }
                    i++;
                }
            }

            TypeOfOwnerRoleAndStatus owner =  new TypeOfOwnerRoleAndStatus();
            owner.setPosition(intent.getIntExtra("position",-1));

            // An in-range position drops the old entry before the duplicate scan below, so
            // re-adding a person at the same position does not match that person against
            // themselves. A missing extra or -1 leaves the list alone, and the owner keeps
            // position -1.
            if(intent.hasExtra ("position") && intent.getIntExtra ("position",-1) > -1 && intent.getIntExtra ("position",-1) < owners.size())
                owners.remove(intent.getIntExtra ("position",-1));

            owner.setPreferredName(intent.getStringExtra("owner_preferred_name"));
            owner.setName(intent.getStringExtra("owner_name"));
            owner.setSurname(intent.getStringExtra("owner_surname"));
            owner.setPhoneNumber(intent.getStringExtra("owner_phone"));
            owner.setPhoneCountryCode(intent.getStringExtra("owner_idd"));
            owner.setStatus("Invited");
            owner.setFudiciaryType(intent.getStringExtra("fudiciary"));
            owner.setFudiciary((intent.getBooleanExtra("isAFudiciary", false)));
            owner.setNationality(intent.getStringExtra("nationality"));
            // On add, a missing nationality defaults to "South Africa".
            if (owner.getNationality() == null) {
                owner.setNationality("South Africa");
            }
            owner.setValidIDNumber(intent.getBooleanExtra("validID",false));
            owner.setIdOrPassportNumber(intent.getStringExtra("idOrPassportNo"));

            // The date is parsed with the resource date format in the device locale. A bad date is
            // logged and leaves the date of birth unset.
            if (intent.hasExtra("dateOfBirth")) {
                String dateFormat = getResources().getString(R.string.date_format);

                try {
                    Date dateOfBirth = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(intent.getStringExtra("dateOfBirth"));
                    owner.setDateOfBirth(dateOfBirth);
                } catch (ParseException e) {
                    e.printStackTrace();
               }
            }
            owner.setForeigner(intent.getBooleanExtra("foreigner", false));

            Log.e("ADDBUSINESS_FRAGMENT5", "Owner   : " + intent.getStringExtra("owner_preferred_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Name    : " + intent.getStringExtra("owner_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Surname : " + intent.getStringExtra("owner_surname"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Phone   : " + intent.getStringExtra("owner_phone"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Ph idd  : " + intent.getStringExtra("owner_idd"));
            Log.e("ADDBUSINESS_FRAGMENT5", "foreigner: " + intent.getBooleanExtra("foreigner",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "fudiciary: " + intent.getBooleanExtra("isAFudiciary",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "ID : " + intent.getStringExtra("idOrPassportNo"));
            Log.e("ADDBUSINESS_FRAGMENT5", "DOB: - " + intent.getStringExtra("dateOfBirth"));

            List<TypeOfOwnerRole> roles = (List<TypeOfOwnerRole>) intent.getSerializableExtra("roles");

            StringBuilder stringBuilder = new StringBuilder();
            // Reset before the loop, then set only if some role text maps to A_MANDATED_OFFICIAL.
            // Roles are kept as one comma-joined string, so "Director" and "Shareholder" give
            // "Director,Shareholder". A missing "roles" extra gives null, and the loop throws a
            // NullPointerException.
            owner.setMandatedOffical(false);
            for(TypeOfOwnerRole tRole : roles) {
                if(stringBuilder.length()>0) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(tRole.getText());

                OwnerRoleType atype = OwnerRoleType.getOwnerRoleTypeFromString(tRole.getText());
                if(atype == OwnerRoleType.A_MANDATED_OFFICIAL) {
                    owner.setMandatedOffical(true);
                }
            }
            owner.setRoles(stringBuilder.toString());

            //validate that the person is not already a member of the owners list
            if (!owner.isForeigner() && !owner.isFudiciary()) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                    if(tOwner.getPhoneNumber().equals(owner.getPhoneNumber()) && tOwner.getPhoneCountryCode().equals(owner.getPhoneCountryCode())) {
                        existingOwner = true;
                        message = intent.getStringExtra("owner_phone");
                        cause = "number";
                        break;
                    }
                }
            } else if(owner.isForeigner() && !owner.isFudiciary()) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                    if(tOwner.getPreferredName().equals(owner.getPreferredName()) && tOwner.getDateOfBirth().compareTo(owner.getDateOfBirth()) == 0) {
                        existingOwner = true;
                        message = tOwner.getName();
                        cause = "name";
                        break;
                    }
                }
            }  else if(owner.isFudiciary()) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                    if(tOwner.getName().equals(owner.getName()) && tOwner.getIdOrPassportNumber().equals(owner.getIdOrPassportNumber())) {
                        existingOwner = true;
                        message = tOwner.getName();
                        cause = "name";
                        break;
                    }
                }
            }  else {
                if (!owner.isFudiciary() && owner.getNationality().equals("South Africa")) {
                    Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                    while (iterator.hasNext()) {
                        TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                        if (tOwner.getPreferredName().equals(owner.getPreferredName()) && tOwner.getPhoneNumber().equals(owner.getPhoneNumber())) {
                            existingOwner = true;
                            message = tOwner.getPreferredName();
                            cause = "name";
                            break;
                        }
                    }
                }
            }

            // On a duplicate only the dialog is shown and nothing is added. Any placeholder row or
            // positioned entry removed above stays removed.
            if(existingOwner) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Owner/Official %s with %s %s already exist.", owner.getPreferredName(), cause, message))
                        .setTitle("Duplicate")
                        .setNegativeButton("OK",
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                });
                builder.create().show();
            } else if ((owner.isFudiciary() || (owner.getPhoneNumber() == null || owner.getPhoneNumber().isEmpty()))) {
                if (owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Just using default image");
                    Image image = new Image();
                    image.setImageId("defaultPerson");

                    // Default pictures are cached as JPEG files in a private app directory. The
                    // raw resource is decoded and tinted only when the file is absent; otherwise
                    // the file is read back.
                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }

                    File file = new File(cw + File.separator + "defaultPerson.jpg");

                    if (!file.exists()) {
                        Log.w("OWNER", "Image does not exist");
                        InputStream rawImage = getResources().openRawResource(R.raw.ic_person_silhouette_white); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        // The list change, adapter refresh and save run later on the UI thread
                        // through the view's queue, not inline. Code after this branch, and the
                        // caller, still see owners without the new entry.
                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);
                            // Sole-owner businesses skip the placeholder ordering and always
                            // append.
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                boolean ownerAdded = false;
                                for (int i = 0; i < owners.size(); i++) {
                                    Log.e("ADDOWNER", "Add owner 1");
                                    TypeOfOwnerRoleAndStatus own1 = owners.get(i);
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner preferredName: " + own1.getPreferredName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getUpdateOrAdd());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Placeholder 1: " + request.isOwnerPlaceholder1());
                                    Log.w("ADDBUSINESS_FRAGMENT5", "Placeholder 2: " + request.isOwnerPlaceholder2());
                                    // New owners go in front of the first placeholder row, whose
                                    // preferred name starts with "who owns ", "directors of " or
                                    // "members of ", so placeholders stay last. A true
                                    // "placeholder" extra passes the test on the first row and
                                    // puts the owner at index 0. Example: [A, "who owns Acme?"]
                                    // becomes [A, new, "who owns Acme?"].
                                    if (own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") || own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                                        owners.add(i, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                // With no placeholder row, a position above zero puts the owner at
                                // that index in place of the entry there. Position 0 or -1
                                // appends.
                                if (!ownerAdded) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    } else {
                                        owners.add(owner);
                                        Log.e("BUGGGGGG", "Something wrong with add on 298!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }
                                }
                            } else {
                                owners.add(owner);
                            }
                            ownerAdapter.notifyDataSetChanged();

                            // Scrolls to the last row, which is not always where the owner was
                            // inserted.
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            request.setBusinessOwners(owners);

                            model.select(request);
                            // Outside EditBusiness mode, the whole request is saved to the draft
                            // store opened for this serial, which is then closed. In EditBusiness
                            // mode nothing is stored here; the host activity's toolbar button and
                            // model get the request instead.
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            // The cache file is written only after the list and request are
                            // updated. A write failure is only logged, and the owner stays added.
                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        Log.w("OWNER", "Image does exist");

                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                Log.e("ADDOWNER", "Add owner 2");
                                boolean ownerAdded = false;
                                for (int i = 0; i < owners.size(); i++) {
                                    TypeOfOwnerRoleAndStatus own1 = owners.get(i);
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner preferredName: " + own1.getPreferredName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getUpdateOrAdd());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Placeholder 1: " + request.isOwnerPlaceholder1());
                                    Log.w("ADDBUSINESS_FRAGMENT5", "Placeholder 2: " + request.isOwnerPlaceholder2());
                                    if (own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") || own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                                        owners.add(i, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    } else {
                                        owners.add(owner);
                                    }
                                }
                            } else {
                                owners.remove(owner.getPosition());
                                owners.add(owner);
                            }

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);

                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                        });
                    }

                } else if (owner.isFudiciary()) {
                    Image image = new Image();
                    image.setFace(false);
                    image.setImageId("defaultBusiness");
                    Log.w("ADDBUSINESS_FRAGMENT5", "Using business image");
                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }
                    File file = new File(cw + File.separator + "defaultBusiness.jpg");

                    if (!file.exists()) {
                        InputStream rawImage = getResources().openRawResource(R.drawable.ic_whoisthis_1); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes

                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.add(owner);

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);

                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.add(owner);

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                        });
                    }

                    // Only when hosted by OwnersMandatesStaffActivity. This runs before the posted
                    // block, so the host model gets the request before the fiduciary is added to
                    // owners.
                    if(getActivity() instanceof OwnersMandatesStaffActivity) {
                        OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                        OwnersMandatesStaffActivity.model.select(request);
                    }
                }
            } else {
                // The stored MAIN_URL, or the built-in service base when unset, picks the phoenix
                // base by substring. "dev02.", "api-qa.", "api." and "int01." are tried in that
                // order, and the first match wins. A URL with none of them is used as it is. The
                // friend-find path is then appended. For example, a MAIN_URL containing "api-qa."
                // gives the QA phoenix base plus that path.
                String businessNumber = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                if (businessNumber.contains("dev02.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_baseURL);
                }else if (businessNumber.contains("api-qa.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (businessNumber.contains("api.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_prodURL);
                } else if(businessNumber.contains("int01.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_intURL);
                }

                businessNumber = businessNumber + getResources().getString(R.string.url_phoenix_friend_find);
                Log.e("ADDBUSINESS_FRAGMENT5", "Redirecting to find image on 267");
                FindImageId findImageId = new FindImageId(parentActivity);

                // The add case passes no row index, unlike the edit cases, which pass the position
                // as a third argument.
                findImageId.execute(businessNumber, owner);
            }
        } else if (intent.getAction().equals("addbusiness_owner_edit") || intent.getAction().equals("addownersmandates_edit_owner")) {
            int update = intent.getIntExtra("position",-1);
            Log.w("ADDBUSINESS_FRAGMENT5", "Owner_Edit_ position " + update);
            Log.e("ADDBUSINESS_FRAGMENT5", "Owner   : " + intent.getStringExtra("owner_preferred_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Name    : " + intent.getStringExtra("owner_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Surname : " + intent.getStringExtra("owner_surname"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Phone   : " + intent.getStringExtra("owner_phone"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Ph idd  : " + intent.getStringExtra("owner_idd"));
            Log.e("ADDBUSINESS_FRAGMENT5", "foreigner: " + intent.getBooleanExtra("foreigner",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "fudiciary: " + intent.getBooleanExtra("isAFudiciary",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "ID: - " + intent.getStringExtra("idOrPassportNo"));
            Log.e("ADDBUSINESS_FRAGMENT5", "DOB: - " + intent.getStringExtra("dateOfBirth"));

            // Edits change the existing object in owners in place. A position of -1 ignores the
            // intent.
            if(update > -1) {
                TypeOfOwnerRoleAndStatus owner = owners.get(update);
                owner.setPreferredName(intent.getStringExtra("owner_preferred_name"));
                owner.setName(intent.getStringExtra("owner_name"));
                owner.setSurname(intent.getStringExtra("owner_surname"));
                owner.setPhoneNumber(intent.getStringExtra("owner_phone"));
                owner.setPhoneCountryCode(intent.getStringExtra("owner_idd"));
                owner.setStatus("Invited");
                // isFudiciary is not read from the intent on edit, so the branches below follow
                // the flag the owner already had.
                owner.setFudiciaryType(intent.getStringExtra("fudiciary"));
                // Unlike the add case, no "South Africa" default applies, so a missing extra
                // leaves nationality null.
                owner.setNationality(intent.getStringExtra("nationality"));
                owner.setValidIDNumber(intent.getBooleanExtra("validID",false));

                // A missing or unparseable date leaves the date of birth the owner already had.
                if (intent.hasExtra("dateOfBirth")) {
                    Log.e("ADDBUSINESS_FRAGMENT5", "Data has date of birth");
                    String dateFormat = getResources().getString(R.string.date_format);

                    try {
                        Date dateOfBirth = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(intent.getStringExtra("dateOfBirth"));
                        owner.setDateOfBirth(dateOfBirth);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                owner.setForeigner(intent.getBooleanExtra("foreigner", false));

                owner.setIdOrPassportNumber(intent.getStringExtra("idOrPassportNo"));

                List<TypeOfOwnerRole> roles = (List<TypeOfOwnerRole>) intent.getSerializableExtra("roles");

                StringBuilder stringBuilder = new StringBuilder();
                // Reset first so that dropping the mandated-official role on edit clears the flag.
                owner.setMandatedOffical(false);
                for(TypeOfOwnerRole tRole : roles) {
                    if(stringBuilder.length()>0) {
                        stringBuilder.append(",");
                    }

                    stringBuilder.append(tRole.getText());

                    OwnerRoleType atype = OwnerRoleType.getOwnerRoleTypeFromString(tRole.getText());
                    if (atype == OwnerRoleType.A_MANDATED_OFFICIAL) {
                        owner.setMandatedOffical(true);
                    }
                }
                owner.setRoles(stringBuilder.toString());

                Image image = new Image();

                Log.w("ADDBUSINESS_FRAGMENT5", String.format("Owner is fudiciary? %s Owner is foreigner ? %s", owner.isFudiciary(), owner.isForeigner()));

                // A local non-fiduciary gets the defaultPerson id with no bytes. The lookup is
                // passed the row index.
                if(!owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Using default image after finding image");
                    image.setImageId("defaultPerson");
                    image.setFace(false);
                    owner.setImage(image);

                    String friendFindURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                    if (friendFindURL.contains("dev02.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_baseURL);
                    }else if (friendFindURL.contains("api-qa.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (friendFindURL.contains("api.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_prodURL);
                    } else if(friendFindURL.contains("int01.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_intURL);
                    }

                    friendFindURL = friendFindURL + getResources().getString(R.string.url_phoenix_friend_find);

                    Log.e("ADDBUSINESS_FRAGMENT5", "Redirecting to find image on 313");

                    FindImageId findImageId = new FindImageId(parentActivity);
                    findImageId.execute(friendFindURL, owner, update);

                } else if(owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Just using default image");
                    image.setImageId("defaultPerson");

                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }

                    File file = new File(cw + File.separator + "defaultPerson.jpg");

                    if (!file.exists()) {
                        InputStream rawImage = getResources().openRawResource(R.raw.ic_person_silhouette_white); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {

                                boolean ownerAdded = false;
                                for (int j = 0; j < owners.size(); j++) {
                                    Log.e("ADDOWNER", "Add owner 1");
                                    TypeOfOwnerRoleAndStatus own1 = owners.get(j);

                                    if (own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") || own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder", false)) {
                                        owners.add(j, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    } else {
                                        Log.e("BUGGGGGG", "Something wrong with add on 355!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }
                                }
                            } else {
                                owners.add(owner);
                            }

                            ownerAdapter.notifyDataSetChanged();
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                            Log.e("ADDOWNER", "Add owner 2");
                            boolean ownerAdded = false;
                            for (int j = 0; j < owners.size(); j++) {
                                TypeOfOwnerRoleAndStatus own1 = owners.get(j);
                                if ( own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") ||  own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                                    owners.add(j, owner);
                                    ownerAdded = true;
                                    break;
                                }
                            } if(!ownerAdded) {
                                if(owner.getPosition()>0) {
                                    owners.remove(owner.getPosition());
                                    owners.add(owner.getPosition(), owner);
                                }
                            }
                            } else {
                                owners.remove(owner.getPosition());
                                owners.add(owner);
                            }


                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                        });
                    }
                } else {
                    image.setImageId("defaultBusiness");
                    Log.w("ADDBUSINESS_FRAGMENT5", "Using business image");
                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }

                    File file = new File(cw + File.separator + "defaultBusiness.jpg");

                    if(!file.exists()) {

                        InputStream rawImage = getResources().openRawResource(R.drawable.ic_whoisthis_1); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            // The owner is taken out before the placeholder scan and put back
                            // either in front of the first placeholder row or at its old index.
                            // Example: [A, B, "who owns Acme?"] with update 0 becomes [B, A, "who
                            // owns Acme?"].
                            owners.remove(update);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                Log.e("ADDOWNER", "Add owner 3");
                                boolean ownerAdded = false;
                                for (int j = 0; j < owners.size(); j++) {
                                    TypeOfOwnerRoleAndStatus own = owners.get(j);
                                    if (own.getPreferredName().startsWith("who owns ") || own.getPreferredName().startsWith("directors of ") || own.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder", false)) {
                                        owners.add(j, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    owners.add(update, owner);
                                }
                            } else {
                                owners.add( owner);
                            }
                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }

                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.remove(update);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                Log.e("ADDOWNER", "Add owner 4");
                                boolean ownerAdded = false;
                                for (int j = 0; j < owners.size(); j++) {
                                    TypeOfOwnerRoleAndStatus own = owners.get(j);
                                    if (own.getPreferredName().startsWith("who owns ") || own.getPreferredName().startsWith("directors of ") || own.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder", false)) {
                                        owners.add(j, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    owners.add(update, owner);
                                }
                            } else {
                                owners.add( owner);
                            }

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                        });
                    }
                }
                // This runs at once, before any block posted above has put the owner back into
                // owners. Roles is a comma-joined string, so contains() is a substring test. For
                // PTY_LTD the "Director" branch is reached only when the roles contain
                // "Shareholder".
                if(!owner.getRoles().contains("Shareholder") && businessType.equals(BusinessType.PTY_LTD)) {
                    //Check if owners are empty with placeholder 1 set to True, then add placeholder if no shareholders
                    if(request.isOwnerPlaceholder1() || request.isOwnerPlaceholder2()) {
                        boolean checkHolderPlaceOwner1 = true;
                        for(TypeOfOwnerRoleAndStatus ph : owners) {
                            if (ph.getPreferredName().startsWith("who owns ")) {
                                checkHolderPlaceOwner1 = false;
                                break;
                            }
                        }
                        // With no "who owns " row left, one is appended only if placeholder flag 1
                        // is set. The method returns either way.
                        if(checkHolderPlaceOwner1) {
                            if(request.isOwnerPlaceholder1()) {
                                TypeOfOwnerRoleAndStatus placeholder = new TypeOfOwnerRoleAndStatus();
                                placeholder.setPhoneCountryCode("27");
                                placeholder.setPhoneNumber("");
                                // Placeholder rows get country code 27 and an empty phone number.
                                // The label uses the trading name, or the registered name when
                                // that is empty, as in "who owns Acme?".
                                placeholder.setPreferredName(String.format("who owns %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                                Log.e("ADDOWNER", "Add owner 5");
                                owners.add(placeholder);
                            }
                            return;
                        }
                    }
                } else if(!owner.getRoles().contains("Director") && businessType.equals(BusinessType.PTY_LTD)) {
                    if(request.isOwnerPlaceholder2()) {
                        boolean checkHolderPlaceOwner2 = true;
                        for(TypeOfOwnerRoleAndStatus ph : owners) {
                            if(ph.getPreferredName().startsWith("directors of ")) {
                                checkHolderPlaceOwner2 = false;
                                break;
                            }
                        }
                        // Mirrors the shareholder case for the "directors of " row, which is tied
                        // to placeholder flag 2.
                        if(checkHolderPlaceOwner2) {
                            if (request.isOwnerPlaceholder2()) {
                                TypeOfOwnerRoleAndStatus placeholder = new TypeOfOwnerRoleAndStatus();
                                placeholder.setPhoneCountryCode("27");
                                placeholder.setPhoneNumber("");
                                placeholder.setPreferredName(String.format("directors of %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                                Log.e("ADDOWNER", "Add owner 6");
                                owners.add(placeholder);
                            }
                            return;
                        }
                    }
                } else if(!owner.getRoles().contains("Member") && businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                    boolean placeHolderExists = true;
                    for(TypeOfOwnerRoleAndStatus ph : owners) {
                        // A true "placeholder" extra counts as an existing row, so no members
                        // placeholder is added.
                        if (ph.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                            placeHolderExists = false;
                            break;
                        }
                    }
                    if(placeHolderExists) {
                        // Closed corporations reuse placeholder flag 1 for the members row. This
                        // matches the "members " prefix check at the top of this method.
                        if (request.isOwnerPlaceholder1()) {
                            TypeOfOwnerRoleAndStatus placeholder = new TypeOfOwnerRoleAndStatus();
                            placeholder.setPhoneCountryCode("27");
                            placeholder.setPhoneNumber("");
                            placeholder.setPreferredName(String.format("members of %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                            Log.e("ADDOWNER", "Add owner 7");
                            owners.add(placeholder);
                        }
                        return;
                    }
                }
            }
        }else if (intent.getAction().equals("addbusiness_add_staff")) {
            boolean existingStaff = false;

            TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();

            staff.setName(intent.getStringExtra("staff_name"));
            staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
            staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
            staff.setStatus("Invited");
            staff.setStaffType(intent.getStringExtra("staff_role"));

            Image image = new Image();
            // New staff start with empty image bytes and the defaultPerson id.
            image.setImageBytes(new byte[0]);
            image.setFace(false);
            image.setImageId("defaultPerson");
            staff.setImage(image);

            // The staff business type comes from the intent and shadows the field. A type other
            // than the three listed leaves the staff type unset, and a missing extra throws on
            // equals().
            BusinessType businessType = (BusinessType) intent.getSerializableExtra("businessType");

            if (businessType.equals(BusinessType.PTY_LTD)) {
                staff.setBusinessType(BusinessType.PTY_LTD);
            } else if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                staff.setBusinessType(BusinessType.CC_CLOSED_CORPORATION);
            } else if (businessType.equals(BusinessType.SOLE_OWNER)) {
                staff.setBusinessType(BusinessType.SOLE_OWNER);
            }

            Iterator<TypeOfAccountStaffAndStatus> iterator = supportStaff.iterator();

            while (iterator.hasNext()) {
                TypeOfAccountStaffAndStatus tStaff = iterator.next();
                // Staff duplicates match on case-insensitive name plus exact phone number and
                // country code. A duplicate shows the dialog and returns without a lookup.
                if (tStaff.getName().equalsIgnoreCase(staff.getName()) && tStaff.getPhoneNumber().equals(staff.getPhoneNumber()) && tStaff.getPhoneCountryCode().equals(staff.getPhoneCountryCode())) {
                    existingStaff = true;
                    break;
                }
            }

            if (existingStaff) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Staff with number %s already exist.", intent.getStringExtra("staff_phone")))
                        .setTitle("Existing staff")
                        .setNegativeButton("OK",
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                });
                builder.create().show();
                return;
            } else {
                String businessNumber = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                if (businessNumber.contains("dev02.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (businessNumber.contains("api-qa.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (businessNumber.contains("api.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_prodURL);
                } else if (businessNumber.contains("int01.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_intURL);
                }

                businessNumber = businessNumber + getResources().getString(R.string.url_phoenix_friend_find);

                FindImageId findImageId = new FindImageId(parentActivity);

                findImageId.execute(businessNumber, staff, intent.getIntExtra("position", -1));
            }
        } else if(intent.getAction().equals("addbusiness_edit_staff")){
            int update = intent.getIntExtra("position",-1);

            if (update > -1) {
                // Staff positions are one-based: position 1 edits supportStaff[0].
                TypeOfAccountStaffAndStatus staff = supportStaff.get(update-1);

                staff.setName(intent.getStringExtra("staff_name"));
                staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
                staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
                staff.setStatus("Invited");
                staff.setStaffType(intent.getStringExtra("staff_role"));

                //The following is done to find the image of the new staff
                String businessNumber = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                if (businessNumber.contains("dev02.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (businessNumber.contains("api-qa.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (businessNumber.contains("api.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_prodURL);
                } else if (businessNumber.contains("int01.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_intURL);
                }

                businessNumber = businessNumber + getResources().getString(R.string.url_phoenix_friend_find);

                FindImageId findImageId = new FindImageId(parentActivity);

                // The staff object has already been changed in place; its image is left as it was
                // when the lookup starts.
                findImageId.execute(businessNumber, staff, intent.getIntExtra("position",-1));
            }
        }
    }
}
