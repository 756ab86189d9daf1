/*
 * Stores draft business applications for a user in an encrypted SQLCipher table and rebuilds them
 * as request objects. dataFromBundle flattens a request into column values, and the owner, staff
 * and authoriser lists are stored as JSON text. Both loaders reverse that mapping row by row. Each
 * public method opens the database with the stored passphrase, does its work and closes it again.
 * Calls can nest only because each inner call reopens the database for itself. Writes are
 * serialized on one shared lock, and creating a record is refused once a user already has three
 * saved businesses.
 */
package za.co.talderex.priviro;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZCard;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;


/**
 * An instance holds one helper and one passphrase; the database field is usable only between an
 * open and the matching close.
 */
public class AddNewBusinessDataSource {
    final private static int LOADER_ID = 1;
    /**
     * Java interns string literals, so every instance of this class synchronizes on the same
     * object, and writes from different instances are serialized as well.
     */
    final String syncLock = "MYLOCK";
    /**
     * Set by open and read by the query and write methods. After close it still refers to the
     * closed handle, which is why each method calls open before using it.
     */
    private SQLiteDatabase database;
    private AddBusinessDataHelper dbHelper;
    /**
     * SQLCipher passphrase kept from construction; every internal open call uses it to decrypt the
     * database.
     */
    private String secret;
    private Context context;
    /**
     * Projection used by every query here. The loaders look columns up by name through
     * getColumnIndex, so the order of this list does not matter, but each name they read must
     * appear in it.
     */
    private String[] allColumns = { "_id", "businessType",
            "business_userid", "registeredName", "logo", "heldByCustomerId",
            "customerId", "tradingAs", "companyRegistrationNumber", "sic_group", "industry",
            "incomeSource", "wealthSource", "contractValue", "taxNumber",
            "vatNumber", "email", "openSavingsAccount", "phoneCountryCode",
            "phoneNumber", "posLimit", "accountId", "transferAmount",
            "registeredSearch", "registeredAddrLat", "registeredAddrLng",
            "registeredAddress1", "registeredAddress2", "registeredAddress3",
            "registeredProvince", "registeredAddress4", "registeredOwnership", "registeredTypeOf",
            "different_phys_addr", "physicalSearch", "physicalAddrLat",
            "physicalAddrLng", "physicalAddress1", "physicalAddress2", "physicalAddress3",
            "physicalProvince", "physicalAddress4", "physicalOwnership", "physicalTypeOf",
            "deliverySearch", "deliveryAddrLat", "deliveryAddrLng",
            "deliveryAddress1", "deliveryAddress2", "deliveryAddress3",
            "deliveryProvince", "deliveryAddress4", "deliveryPargoPoint", "cardDeliveryOption",
            "deliveryAddressTypeOf", "cardImage", "cardLine1", "cardLine2",
            "ownerRoles", "ownerBanner", "placeholder1", "placeholder2",
            "authorisers", "supportStaffList", "autoPay", "showAll",
            "cardDeliveryOptionDD" };


    /**
     * Table name shared by every query, insert, update and delete in this class.
     */
    private String thisTable = "addbusiness";



    /**
     * Keeps the context so the loaders can reach the application object, and keeps the passphrase
     * for later opens; no database is opened yet.
     */
    public AddNewBusinessDataSource(Context con, String secret) {
        // The SQLCipher native libraries must be loaded before the helper can open any encrypted
        // database.
        SQLiteDatabase.loadLibs(con);
        dbHelper = new AddBusinessDataHelper(con);
        this.secret = secret;
        context = con;
    }

    /**
     * Replaces the database field with a writable handle decrypted by the given passphrase; every
     * caller inside this class passes the stored secret.
     */
    public void open(String secret) throws SQLException {
        database = dbHelper.getWritableDatabase(secret);
    }

    /**
     * Closes through the helper, which ends the handle that open obtained; the database field
     * itself is not cleared.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Counts every row in the table, whatever user it belongs to; a failing query is printed and
     * reported as 0.
     */
    public int getIndexCount () {
        open(secret);
        int n = 0;
        // try-with-resources closes the cursor before the database is closed below.
        try(Cursor c = database.rawQuery(String.format("select * from %s", thisTable), null)){
          n = c.getCount();
        }
        catch(Exception e){ e.printStackTrace();}
        close();
        return n;
    }

    /**
     * Number of saved businesses for one user, matched on business_userid. createDBRecord uses it
     * for the three-per-user cap, and any failure here yields 0.
     */
    public int getCount(long userid) {
        open(secret);
        int n = 0;
        try (Cursor c = database.query(thisTable, allColumns, "business_userid=?", new String[]{String.valueOf(userid)}, null, null, null);) {
            n = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return n;
    }

    /**
     * True only when a row has this _id and also belongs to this user; update uses the result to
     * choose between updating and inserting.
     */
    public boolean exist (int businessId, long userId) {
        open(secret);
        int n = 0;
        try (Cursor c = database.query(thisTable, allColumns, "_id=? and " +
                "business_userid=?", new String[]{String.valueOf(businessId),
                String.valueOf(userId)}, null, null, null);) {
            n = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return (n > 0);
    }
    /**
     * Rebuilds every saved business of one user, in cursor order, and returns an empty list when
     * there are none. Each row goes through the same column-to-field mapping as loadRecord, which
     * mirrors the writes in dataFromBundle.
     */
    public List<ZeroAddBusinessRequest> loadRecords(long userId) {
        List<ZeroAddBusinessRequest> lb = new ArrayList<>();
        open(secret);
        // This cursor is not in a try-with-resources block; it is closed explicitly after the
        // loop.
        Cursor c = database.query(thisTable, allColumns, "business_userid=?",
                new String[]{String.valueOf(userId)}, null, null, null);
        // The loop runs only when rows exist; moveToFirst followed by isAfterLast visits each row
        // once.
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ZeroAddBusinessRequest p = new ZeroAddBusinessRequest();

                // _id becomes the business id, the same value that update and deleteRecord match
                // on.
                p.setBusinessId(c.getInt(c.getColumnIndex("_id")));
                p.setBusinessType(BusinessType.getBusinessTypeFromString(c.getString(c.getColumnIndex("businessType"))));
                p.setRegisteredName(c.getString(c.getColumnIndex("registeredName")));
                // The logo column is read twice: as text for the request, and as a blob handed to
                // the application object. Each row overwrites that blob, so after the loop the
                // application holds the last row's logo.
                p.setLogoFile(c.getString(c.getColumnIndex("logo")));
                ((BZApplication) context.getApplicationContext()).setAccountPicture(c.getBlob(c.getColumnIndex("logo")));

                p.setHeldByCustomerId(c.getLong(c.getColumnIndex("heldByCustomerId")));
                p.setCustomerId(c.getLong(c.getColumnIndex("customerId")));
                p.setUserId(c.getLong(c.getColumnIndex("business_userid")));
                p.setTradingAs(c.getString(c.getColumnIndex("tradingAs")));
                p.setCompanyRegistrationNumber(c.getString(c.getColumnIndex("companyRegistrationNumber")));
                p.setIndustry(c.getString(c.getColumnIndex("industry")));
                p.setIncomeSource(c.getString(c.getColumnIndex("incomeSource")));
                p.setWealthSource(c.getString(c.getColumnIndex("wealthSource")));
                // Money is stored as REAL. BigDecimal.valueOf goes through Double.toString, so a
                // stored 1500.5 comes back as 1500.5, not as the long binary expansion that new
                // BigDecimal(double) would give.
                p.setContractValue(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("contractValue"))));
                p.setTaxNumber(c.getString(c.getColumnIndex("taxNumber")));
                p.setVatNumber(c.getString(c.getColumnIndex("vatNumber")));
                p.setEmail(c.getString(c.getColumnIndex("email")));
                p.setOpenSavingsAccount(c.getInt(c.getColumnIndex("openSavingsAccount")) == 1);
                p.setPhoneCountryCode(c.getString(c.getColumnIndex("phoneCountryCode")));
                p.setPhoneNumber(c.getString(c.getColumnIndex("phoneNumber")));
                p.setPosLimit(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("posLimit"))));
                p.setAccountId(c.getLong(c.getColumnIndex("accountId")));
                p.setTransferAmount(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("transferAmount"))));
                p.setRegisteredSearch(c.getString(c.getColumnIndex("registeredSearch")));
                // Address columns are numbered: 1 is the complex, 2 the street, 3 the suburb and 4
                // the area code, the same mapping dataFromBundle writes.
                p.setRegisteredComplex(c.getString(c.getColumnIndex("registeredAddress1")));
                p.setRegisteredStreet(c.getString(c.getColumnIndex("registeredAddress2")));
                p.setRegisteredSuburb(c.getString(c.getColumnIndex("registeredAddress3")));
                p.setRegisteredProvince(c.getString(c.getColumnIndex("registeredProvince")));
                p.setRegisteredAreaCode(c.getString(c.getColumnIndex("registeredAddress4")));

                // A NULL coordinate is read as 0.0 instead of being passed to getDouble.
                if (!c.isNull(c.getColumnIndex("registeredAddrLat"))) {
                    p.setRegisteredLatitude(c.getDouble(c.getColumnIndex("registeredAddrLat")));
                } else p.setRegisteredLatitude(0.00D);

                if (!c.isNull(c.getColumnIndex("registeredAddrLng"))) {
                    p.setRegisteredLongitude(c.getDouble(c.getColumnIndex("registeredAddrLng")));
                } else p.setRegisteredLongitude(0.00D);

                p.setRegisteredPropertyOwnership(c.getString(c.getColumnIndex("registeredOwnership")));

                // The address type is stored as the enum's display text, and a linear scan finds
                // the constant whose getText matches. NULL maps to NONE, while text that matches
                // no constant leaves the field as the new object holds it.
                if (!c.isNull(c.getColumnIndex("registeredTypeOf"))) {
                    for(int i = 0; i < AddressCategory.values().length; i++) {
                        if (AddressCategory.values()[i].getText().equals(c.getString(c.getColumnIndex("registeredTypeOf")))) {
                            p.setRegisteredAddressTypeOf(AddressCategory.values()[i]);
                            break;
                        }
                    }
                } else {
                    p.setRegisteredAddressTypeOf(AddressCategory.NONE);
                }

                // Flags are stored as 1 or 0, and only 1 reads back as true.
                p.setDifferentPhysical(c.getInt(c.getColumnIndex("different_phys_addr"))==1);
                p.setPhysicalSearch(c.getString(c.getColumnIndex("physicalSearch")));
                p.setPhysicalComplex(c.getString(c.getColumnIndex("physicalAddress1")));
                p.setPhysicalStreet(c.getString(c.getColumnIndex("physicalAddress2")));
                p.setPhysicalSuburb(c.getString(c.getColumnIndex("physicalAddress3")));
                p.setPhysicalProvince(c.getString(c.getColumnIndex("physicalProvince")));
                p.setPhysicalAreaCode(c.getString(c.getColumnIndex("physicalAddress4")));

                if (!c.isNull(c.getColumnIndex("physicalAddrLat"))) {
                    p.setPhysicalLatitude(c.getDouble(c.getColumnIndex("physicalAddrLat")));
                } else p.setPhysicalLatitude(0.00D);

                if (!c.isNull(c.getColumnIndex("physicalAddrLng"))) {
                    p.setPhysicalLongitude(c.getDouble(c.getColumnIndex("physicalAddrLng")));
                } else p.setPhysicalLongitude(0.00D);

                if (!c.isNull(c.getColumnIndex("physicalTypeOf"))) {
                    for(int i = 0; i < AddressCategory.values().length; i++) {
                        if (AddressCategory.values()[i].getText().equals(c.getString(c.getColumnIndex("physicalTypeOf")))) {
                            p.setPhysicalAddressTypeOf(AddressCategory.values()[i]);
                            break;
                        }
                    }
                } else {
                    p.setPhysicalAddressTypeOf(AddressCategory.NONE);
                }

                p.setPhysicalPropertyOwnership(c.getString(c.getColumnIndex("physicalOwnership")));
                p.setPhysicalSearch(c.getString(c.getColumnIndex("physicalSearch")));
                // Owner, staff and authoriser lists are stored as JSON text. The anonymous
                // TypeToken subclass keeps the generic element type, so Gson builds a list of the
                // right class. The JSON literal null, as written for a null list, reads back as
                // null.
                Gson gson = GsonHelper.customGson;
                Type listType = new TypeToken<List<TypeOfOwnerRoleAndStatus>>() {
                }.getType();
                List<TypeOfOwnerRoleAndStatus> listdata = gson.fromJson(
                        c.getString(c.getColumnIndex("ownerRoles")), listType);

                p.setBusinessOwners(listdata);
                p.setOwnerBanner(c.getInt(c.getColumnIndex("ownerBanner"))==1);
                p.setOwnerPlaceholder1(c.getInt(c.getColumnIndex("placeholder1"))==1);
                p.setOwnerPlaceholder2(c.getInt(c.getColumnIndex("placeholder2"))==1);

                Type listStaffType = new TypeToken<List<TypeOfAccountStaffAndStatus>>() {
                }.getType();
                List<TypeOfAccountStaffAndStatus> liststaffdata = gson.fromJson(
                        c.getString(c.getColumnIndex("supportStaffList")), listStaffType);

                p.setSupportStaffs(liststaffdata);
                Type listAuthorisers = new TypeToken<List<TypeOfAuthoriser>>() {
                }.getType();
                List<TypeOfAuthoriser> authorisersData = gson.fromJson(
                        c.getString(c.getColumnIndex("authorisers")), listAuthorisers);

                p.setAuthorisers(authorisersData);

                // A fresh card and delivery address are always attached, so callers can chain
                // getCard().getDeliveryAddress() on any loaded record.
                p.setCard(new ZCard());
                p.getCard().setCardLine1(c.getString(c.getColumnIndex("cardLine1")));
                p.getCard().setCardLine2(c.getString(c.getColumnIndex("cardLine2")));
                p.getCard().setDeliveryAddress(new Address());
                p.getCard().getDeliveryAddress().setComplex(c.getString(c.getColumnIndex("deliveryAddress1")));
                p.getCard().getDeliveryAddress().setStreet(c.getString(c.getColumnIndex("deliveryAddress2")));
                p.getCard().getDeliveryAddress().setSuburb(c.getString(c.getColumnIndex("deliveryAddress3")));
                p.getCard().getDeliveryAddress().setProvince(c.getString(c.getColumnIndex("deliveryProvince")));
                p.getCard().getDeliveryAddress().setCode(c.getString(c.getColumnIndex("deliveryAddress4")));

                if (!c.isNull(c.getColumnIndex("deliveryAddressTypeOf"))) {
                    for(int i = 0; i < AddressCategory.values().length; i++) {
                        if (AddressCategory.values()[i].getText().equals(c.getString(c.getColumnIndex("deliveryAddressTypeOf")))) {
                            p.getCard().getDeliveryAddress().setTypeOf(AddressCategory.values()[i]);
                            break;
                        }
                    }
                } else {
                    p.getCard().getDeliveryAddress().setTypeOf(AddressCategory.NONE);
                }

                Log.i("FROM_DATABASE_R",c.getString(c.getColumnIndex("deliveryAddressTypeOf")));
                Log.d("FROM_DATABASE_R",p.getCard().getDeliveryAddress().getTypeOf().toString());
                p.getCard().getDeliveryAddress().setPargoPointCode(c.getString(c.getColumnIndex("deliveryPargoPoint")));

                if (!c.isNull(c.getColumnIndex("deliveryAddrLat"))) {
                    p.getCard().getDeliveryAddress().setLatitude(c.getDouble(c.getColumnIndex("deliveryAddrLat")));
                } else p.getCard().getDeliveryAddress().setLatitude(0.00D);

                if (!c.isNull(c.getColumnIndex("deliveryAddrLng"))) {
                    p.getCard().getDeliveryAddress().setLongitude(c.getDouble(c.getColumnIndex("deliveryAddrLng")));
                } else p.getCard().getDeliveryAddress().setLongitude(0.00D);

                // Only the METRO and PICKUP texts are recognised, and any other text gives NONE. A
                // NULL column makes the equals call throw, and the empty catch then leaves the
                // delivery method unset.
                try {
                    if (c.getString(c.getColumnIndex("cardDeliveryOption")).equals(CardDeliveryMethod.METRO.getText()))
                        p.getCard().setCardDeliveryMethod(CardDeliveryMethod.METRO);
                    else if (c.getString(c.getColumnIndex("cardDeliveryOption")).equals(CardDeliveryMethod.PICKUP.getText()))
                        p.getCard().setCardDeliveryMethod(CardDeliveryMethod.PICKUP);
                    else p.getCard().setCardDeliveryMethod(CardDeliveryMethod.NONE);
                } catch (Exception e) {}

                p.setDeliverySearch(c.getString(c.getColumnIndex("deliverySearch")));

                // Only the image id is kept in this table. The card image comes back with empty
                // bytes and the face flag off.
                Image img = new Image();
                img.setFace(false);
                img.setImageId(c.getString(c.getColumnIndex("cardImage")));
                img.setImageBytes(new byte[0]);
                p.getCard().setImage(img);

                p.setShowErrorOrCancelledTransactions(c.getInt(c.getColumnIndex("showAll")) == 1);
                p.setAutoPay(c.getInt(c.getColumnIndex("autoPay")) == 1);
                // Read as a plain integer, matching the getCardDropdownOption value that
                // dataFromBundle stores.
                p.setCardDropdownOption((c.getInt(c.getColumnIndex("cardDeliveryOptionDD"))));

                lb.add(p);
                c.moveToNext();
            }
        }

        // The cursor is closed before the database itself is closed through the helper.
        if (!c.isClosed())
            c.close();
        this.close();
        return lb;
    }

    /**
     * Loads one business by user and _id, using the same mapping as loadRecords.
     */
    public ZeroAddBusinessRequest loadRecord(long userId, int cid) {
        // p starts as a blank object, so when no row matches, the method returns that unpopulated
        // object rather than null.
        ZeroAddBusinessRequest p = new ZeroAddBusinessRequest();
        open(secret);
        Cursor c = database.query(thisTable, allColumns, "business_userid=? and _id=?",
                new String[]{String.valueOf(userId), String.valueOf(cid)}, null, null, null);

        // Only the first matching row is read.
        if (c.getCount() > 0) {
            c.moveToFirst();
            p = new ZeroAddBusinessRequest();

            p.setBusinessId(c.getInt(c.getColumnIndex("_id")));
            p.setBusinessType(BusinessType.getBusinessTypeFromString(c.getString(c.getColumnIndex("businessType"))));
            p.setRegisteredName(c.getString(c.getColumnIndex("registeredName")));
            p.setLogoFile(c.getString(c.getColumnIndex("logo")));
            ((BZApplication) context.getApplicationContext()).setAccountPicture(c.getBlob(c.getColumnIndex("logo")));

            p.setHeldByCustomerId(c.getLong(c.getColumnIndex("heldByCustomerId")));
            p.setCustomerId(c.getLong(c.getColumnIndex("customerId")));
            p.setUserId(c.getLong(c.getColumnIndex("business_userid")));
            p.setTradingAs(c.getString(c.getColumnIndex("tradingAs")));
            p.setCompanyRegistrationNumber(c.getString(c.getColumnIndex("companyRegistrationNumber")));
            p.setIndustry(c.getString(c.getColumnIndex("industry")));
            p.setIncomeSource(c.getString(c.getColumnIndex("incomeSource")));
            p.setWealthSource(c.getString(c.getColumnIndex("wealthSource")));
            p.setContractValue(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("contractValue"))));
            p.setTaxNumber(c.getString(c.getColumnIndex("taxNumber")));
            p.setVatNumber(c.getString(c.getColumnIndex("vatNumber")));
            p.setEmail(c.getString(c.getColumnIndex("email")));
            p.setOpenSavingsAccount(c.getInt(c.getColumnIndex("openSavingsAccount")) == 1);
            p.setPhoneCountryCode(c.getString(c.getColumnIndex("phoneCountryCode")));
            p.setPhoneNumber(c.getString(c.getColumnIndex("phoneNumber")));
            p.setPosLimit(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("posLimit"))));
            p.setAccountId(c.getLong(c.getColumnIndex("accountId")));
            p.setTransferAmount(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("transferAmount"))));
            p.setRegisteredSearch(c.getString(c.getColumnIndex("registeredSearch")));
            p.setRegisteredComplex(c.getString(c.getColumnIndex("registeredAddress1")));
            p.setRegisteredStreet(c.getString(c.getColumnIndex("registeredAddress2")));
            p.setRegisteredSuburb(c.getString(c.getColumnIndex("registeredAddress3")));
            p.setRegisteredProvince(c.getString(c.getColumnIndex("registeredProvince")));
            p.setRegisteredAreaCode(c.getString(c.getColumnIndex("registeredAddress4")));

            if (!c.isNull(c.getColumnIndex("registeredAddrLat"))) {
                p.setRegisteredLatitude(c.getDouble(c.getColumnIndex("registeredAddrLat")));
            } else p.setRegisteredLatitude(0.00D);

            if (!c.isNull(c.getColumnIndex("registeredAddrLng"))) {
                p.setRegisteredLongitude(c.getDouble(c.getColumnIndex("registeredAddrLng")));
            } else p.setRegisteredLongitude(0.00D);

            p.setRegisteredPropertyOwnership(c.getString(c.getColumnIndex("registeredOwnership")));

            if (!c.isNull(c.getColumnIndex("registeredTypeOf"))) {
                for(int i = 0; i < AddressCategory.values().length; i++) {
                    if (AddressCategory.values()[i].getText().equals(c.getString(c.getColumnIndex("registeredTypeOf")))) {
                        p.setRegisteredAddressTypeOf(AddressCategory.values()[i]);
                        break;
                    }
                }
            } else {
                p.setRegisteredAddressTypeOf(AddressCategory.NONE);
            }

            p.setDifferentPhysical(c.getInt(c.getColumnIndex("different_phys_addr"))==1);
            p.setPhysicalSearch(c.getString(c.getColumnIndex("physicalSearch")));
            p.setPhysicalComplex(c.getString(c.getColumnIndex("physicalAddress1")));
            p.setPhysicalStreet(c.getString(c.getColumnIndex("physicalAddress2")));
            p.setPhysicalSuburb(c.getString(c.getColumnIndex("physicalAddress3")));
            p.setPhysicalProvince(c.getString(c.getColumnIndex("physicalProvince")));
            p.setPhysicalAreaCode(c.getString(c.getColumnIndex("physicalAddress4")));

            if (!c.isNull(c.getColumnIndex("physicalAddrLat"))) {
                p.setPhysicalLatitude(c.getDouble(c.getColumnIndex("physicalAddrLat")));
            } else p.setPhysicalLatitude(0.00D);

            if (!c.isNull(c.getColumnIndex("physicalAddrLng"))) {
                p.setPhysicalLongitude(c.getDouble(c.getColumnIndex("physicalAddrLng")));
            } else p.setPhysicalLongitude(0.00D);

            if (!c.isNull(c.getColumnIndex("physicalTypeOf"))) {
                for(int i = 0; i < AddressCategory.values().length; i++) {
                    if (AddressCategory.values()[i].getText().equals(c.getString(c.getColumnIndex("physicalTypeOf")))) {
                        p.setPhysicalAddressTypeOf(AddressCategory.values()[i]);
                        break;
                    }
                }
            } else {
                p.setPhysicalAddressTypeOf(AddressCategory.NONE);
            }

            p.setPhysicalPropertyOwnership(c.getString(c.getColumnIndex("physicalOwnership")));
            p.setPhysicalSearch(c.getString(c.getColumnIndex("physicalSearch")));
            Gson gson = GsonHelper.customGson;
            Type listType = new TypeToken<List<TypeOfOwnerRoleAndStatus>>() {
            }.getType();
            List<TypeOfOwnerRoleAndStatus> listdata = gson.fromJson(
                    c.getString(c.getColumnIndex("ownerRoles")), listType);

            p.setBusinessOwners(listdata);

            p.setOwnerBanner(c.getInt(c.getColumnIndex("ownerBanner"))==1);
            p.setOwnerPlaceholder1(c.getInt(c.getColumnIndex("placeholder1"))==1);
            p.setOwnerPlaceholder2(c.getInt(c.getColumnIndex("placeholder2"))==1);
            Type listStaffType = new TypeToken<List<TypeOfAccountStaffAndStatus>>() {
            }.getType();
            List<TypeOfAccountStaffAndStatus> liststaffdata = gson.fromJson(
                    c.getString(c.getColumnIndex("supportStaffList")), listStaffType);

            p.setSupportStaffs(liststaffdata);
            Type listAuthorisers = new TypeToken<List<TypeOfAuthoriser>>() {
            }.getType();
            List<TypeOfAuthoriser> authorisersData = gson.fromJson(
                    c.getString(c.getColumnIndex("authorisers")), listAuthorisers);

            p.setAuthorisers(authorisersData);

            p.setCard(new ZCard());
            p.getCard().setCardLine1(c.getString(c.getColumnIndex("cardLine1")));
            p.getCard().setCardLine2(c.getString(c.getColumnIndex("cardLine2")));
            p.getCard().setDeliveryAddress(new Address());
            p.getCard().getDeliveryAddress().setComplex(c.getString(c.getColumnIndex("deliveryAddress1")));
            p.getCard().getDeliveryAddress().setStreet(c.getString(c.getColumnIndex("deliveryAddress2")));
            p.getCard().getDeliveryAddress().setSuburb(c.getString(c.getColumnIndex("deliveryAddress3")));
            p.getCard().getDeliveryAddress().setProvince(c.getString(c.getColumnIndex("deliveryProvince")));
            p.getCard().getDeliveryAddress().setCode(c.getString(c.getColumnIndex("deliveryAddress4")));

            if (!c.isNull(c.getColumnIndex("deliveryAddressTypeOf"))) {
                for(int i = 0; i < AddressCategory.values().length; i++) {
                    if (AddressCategory.values()[i].getText().equals(c.getString(c.getColumnIndex("deliveryAddressTypeOf")))) {
                        p.getCard().getDeliveryAddress().setTypeOf(AddressCategory.values()[i]);
                        break;
                    }
                }
            } else {
                p.getCard().getDeliveryAddress().setTypeOf(AddressCategory.NONE);
            }

            Log.i("FROM_DATABASE_R",c.getString(c.getColumnIndex("deliveryAddressTypeOf")));
            Log.d("FROM_DATABASE_R",p.getCard().getDeliveryAddress().getTypeOf().toString());
            p.getCard().getDeliveryAddress().setPargoPointCode(c.getString(c.getColumnIndex("deliveryPargoPoint")));

            if (!c.isNull(c.getColumnIndex("deliveryAddrLat"))) {
                p.getCard().getDeliveryAddress().setLatitude(c.getDouble(c.getColumnIndex("deliveryAddrLat")));
            } else p.getCard().getDeliveryAddress().setLatitude(0.00D);

            if (!c.isNull(c.getColumnIndex("deliveryAddrLng"))) {
                p.getCard().getDeliveryAddress().setLongitude(c.getDouble(c.getColumnIndex("deliveryAddrLng")));
            } else p.getCard().getDeliveryAddress().setLongitude(0.00D);

            try {
                if (c.getString(c.getColumnIndex("cardDeliveryOption")).equals(CardDeliveryMethod.METRO.getText()))
                    p.getCard().setCardDeliveryMethod(CardDeliveryMethod.METRO);
                else if (c.getString(c.getColumnIndex("cardDeliveryOption")).equals(CardDeliveryMethod.PICKUP.getText()))
                    p.getCard().setCardDeliveryMethod(CardDeliveryMethod.PICKUP);
                else p.getCard().setCardDeliveryMethod(CardDeliveryMethod.NONE);
            } catch (Exception e) {}

            p.setDeliverySearch(c.getString(c.getColumnIndex("deliverySearch")));

            Image img = new Image();
            img.setFace(false);
            img.setImageId(c.getString(c.getColumnIndex("cardImage")));
            img.setImageBytes(new byte[0]);
            p.getCard().setImage(img);

            p.setShowErrorOrCancelledTransactions(c.getInt(c.getColumnIndex("showAll")) == 1);
            p.setAutoPay(c.getInt(c.getColumnIndex("autoPay")) == 1);
            p.setCardDropdownOption((c.getInt(c.getColumnIndex("cardDeliveryOptionDD"))));
        }

        if (!c.isClosed())
            c.close();
        this.close();
        return p;
    }




    /**
     * Inserts a new row for p, using its own business id as _id, and returns p itself. It throws
     * UserException when the user already has three or more saved businesses. insertOrThrow raises
     * an SQL exception on a constraint failure.
     */
    public AddBusinessRequest createDBRecord(ZeroAddBusinessRequest p) throws UserException {
        // The values are built before taking the lock; building them may set p's customer id to 0.
        ContentValues values = dataFromBundle(p);
        // _id is added only for inserts; update matches on it in its where clause instead.
        values.put("_id", p.getBusinessId());
        // The count check and the insert share one synchronized block, so two writers on this lock
        // cannot both pass the cap check before inserting.
        synchronized (syncLock) {
            try {
                // At most three saved businesses per user
                if (getCount(p.getUserId())>=3) throw new UserException ("Error!", new Throwable("Too many saved businesses"));
                // getCount has already opened and closed the database, so it is reopened here for
                // the insert; finally closes it whatever happens.
                this.open(secret);
                database.insertOrThrow(thisTable, null, values);
                Log.e("BUSINESSDB", "Record created: " + values.getAsString("business_userid"));
            } catch (Exception e) {
                throw e;
            } finally {
                this.close();
            }
        }
        return p;
    }



    /**
     * Deletes by _id alone, so the row is removed whichever user it belongs to.
     */
    void deleteRecord(ZeroAddBusinessRequest record) {
        synchronized (syncLock) {
            this.open(secret);
            database.delete(thisTable, "_id=?", new String[] { String.valueOf(record.getBusinessId())});
        }
    }

    /**
     * Removes every saved business of one user and leaves other users' rows in place.
     */
    void dump(long userId) {
        synchronized (syncLock) {
            this.open(secret);
            database.delete(thisTable, "business_userid=?", new String[] { String.valueOf(userId)});
            this.close();
        }
    }

    /**
     * Saves p by updating its row when a row with the same _id and user exists, and otherwise
     * inserts it through createDBRecord. Every exception, including the UserException for the
     * three-business cap, is caught and printed here. The caller always gets p back and cannot
     * tell from the result whether the save happened.
     */
    public ZeroAddBusinessRequest update(ZeroAddBusinessRequest p) {
        ContentValues values = dataFromBundle(p);
        Log.w("DATABASE","Trying to locate " + p.getBusinessId());
        synchronized (syncLock) {
            try {
                // exist opens and closes the database on its own, so the database is reopened
                // afterwards for the update.
                if (exist(p.getBusinessId(), p.getUserId())) {
                    this.open(secret);
                    // The update's where clause uses _id only; the user match was checked by exist
                    // just before.
                    database.update(thisTable, values, "_id=?", new String[]{String.valueOf(p.getBusinessId())});
                } else {
                    values.put("_id", p.getBusinessId());
                    // createDBRecord also synchronizes on syncLock. Java monitors are reentrant,
                    // so this thread, which already holds the lock, proceeds without blocking.
                    this.createDBRecord(p);
                }
                // Logs the user's row count after the save; getCount opens and closes the database
                // again.
                Log.e("DB", "Record saved! @" + values.getAsString("business_userid") + "::" + getCount(Long.valueOf(values.getAsString("business_userid"))) );
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Close is wrapped so that a failure while closing cannot escape from update.
                try {
                    this.close();
                } catch (Exception e) {

                }
            }
        }
        return p;
    }

    /**
     * Checked exception for a rejected save. As an inner class it needs an instance of this data
     * source, which createDBRecord supplies.
     */
    class UserException extends Exception {

        UserException() {}

        /**
         * Passes the message and cause to Exception and also keeps copies of them in its own
         * fields.
         */
        UserException (String message, Throwable throwable) {
            super (message, throwable);
            this.cause = throwable;
            this.message = message;
        }

        Throwable cause;
        String message;
    }

    /**
     * Flattens p into column values for an insert or an update, without _id. The card and its
     * delivery address must be non-null, and so must the business type, because they are
     * dereferenced without checks.
     */
    private ContentValues dataFromBundle (ZeroAddBusinessRequest p) {
        ContentValues values = new ContentValues();
        // The business type's display text is stored, and the loaders turn it back through
        // BusinessType.getBusinessTypeFromString.
        values.put("businessType", p.getBusinessType().getText());
        values.put("business_userid", p.getUserId());
        values.put("registeredName", p.getRegisteredName());
        values.put("logo", p.getLogoFile());
        values.put("heldByCustomerId", p.getHeldByCustomerId());
        // The null check writes back into p, so the caller's object keeps the 0 afterwards.
        if (p.getCustomerId() == null) p.setCustomerId(0L);
        values.put("customerId", p.getCustomerId());
        values.put("tradingAs", p.getTradingAs());
        values.put("companyRegistrationNumber", p.getCompanyRegistrationNumber());
        // The SIC group column stores the industry value
        values.put("sic_group", p.getIndustry());
        values.put("industry", p.getIndustry());
        values.put("incomeSource", p.getIncomeSource());
        values.put("wealthSource", p.getWealthSource());
        // A null money amount is stored as 0.0, so it loads back as zero rather than null.
        values.put("contractValue", p.getContractValue() == null ? 0.0D : p.getContractValue().doubleValue());
        values.put("taxNumber", p.getTaxNumber());
        values.put("vatNumber", p.getVatNumber());
        values.put("email", p.getEmail());
        values.put("openSavingsAccount", p.isOpenSavingsAccount() ? 1 : 0);
        values.put("phoneCountryCode", p.getPhoneCountryCode());
        values.put("phoneNumber", p.getPhoneNumber());
        values.put("posLimit", p.getPosLimit() == null ? 0.0D : p.getPosLimit().doubleValue());
        values.put("accountId", p.getAccountId());
        values.put("transferAmount", p.getTransferAmount() != null ? p.getTransferAmount().doubleValue() :0.0D);
        values.put("registeredSearch", p.getRegisteredSearch());
        values.put("registeredAddress1", p.getRegisteredComplex());
        values.put("registeredAddress2", p.getRegisteredStreet());
        values.put("registeredAddress3", p.getRegisteredSuburb());
        values.put("registeredProvince", p.getRegisteredProvince());
        // A missing address type is stored as the text "Please select". On load, only text equal
        // to some AddressCategory getText is mapped back to a constant.
        values.put("registeredTypeOf", p.getRegisteredAddressTypeOf() == null ? "Please select" : p.getRegisteredAddressTypeOf().getText());
        values.put("registeredAddress4", p.getRegisteredAreaCode());
        values.put("registeredAddrLat", p.getRegisteredLatitude());
        values.put("registeredAddrLng", p.getRegisteredLongitude());
        values.put("registeredOwnership", p.getRegisteredPropertyOwnership());
        values.put("different_phys_addr", p.isDifferentPhysical() ? 1 : 0);
        values.put("physicalSearch", p.getPhysicalSearch());
        values.put("physicalAddress1", p.getPhysicalComplex());
        values.put("physicalAddress2", p.getPhysicalStreet());
        values.put("physicalAddress3", p.getPhysicalSuburb());
        values.put("physicalProvince", p.getPhysicalProvince());
        values.put("physicalTypeOf", p.getPhysicalAddressTypeOf() == null? "Please select" : p.getPhysicalAddressTypeOf().getText());
        values.put("physicalAddress4", p.getPhysicalAreaCode());
        values.put("physicalAddrLat", p.getPhysicalLatitude());
        values.put("physicalAddrLng", p.getPhysicalLongitude());
        values.put("physicalOwnership", p.getPhysicalPropertyOwnership());
        values.put("deliverySearch", p.getDeliverySearch());
        // The delivery fields are read from the card's address without a guard, so the card null
        // check further down only decides the image id and the card lines.
        values.put("deliveryAddress1", p.getCard().getDeliveryAddress().getComplex());
        values.put("deliveryAddress2", p.getCard().getDeliveryAddress().getStreet());
        values.put("deliveryAddress3", p.getCard().getDeliveryAddress().getSuburb());
        values.put("deliveryProvince", p.getCard().getDeliveryAddress().getProvince());
        values.put("deliveryAddressTypeOf", p.getCard().getDeliveryAddress().getTypeOf() == null ? "Please select" : p.getCard().getDeliveryAddress().getTypeOf().getText());
        values.put("deliveryAddress4", p.getCard().getDeliveryAddress().getCode());
        values.put("deliveryAddrLat", p.getCard().getDeliveryAddress().getLatitude());
        values.put("deliveryAddrLng", p.getCard().getDeliveryAddress().getLongitude());
        values.put("deliveryPargoPoint", p.getCard().getDeliveryAddress().getPargoPointCode());
        // A null delivery method is saved as NONE's text, and the loaders read that text back as
        // NONE.
        values.put("cardDeliveryOption", (p.getCard().getCardDeliveryMethod() == null ? CardDeliveryMethod.NONE : p.getCard().getCardDeliveryMethod()).getText());
        Gson gson = GsonHelper.customGson;
        // Lists are written as JSON; a null list becomes the JSON literal null and loads back as
        // null.
        values.put("ownerRoles", gson.toJson(p.getBusinessOwners()));
        values.put("ownerBanner", p.isOwnerBanner()?1:0);
        values.put("placeholder1", p.isOwnerPlaceholder1()?1:0);
        values.put("placeholder2", p.isOwnerPlaceholder2()?1:0);
        values.put("supportStaffList", gson.toJson(p.getSupportStaffs()));
        values.put("authorisers", gson.toJson(p.getAuthorisers()));
        // Without an image, the image id and both card lines are stored as empty strings, even
        // when card lines were set.
        if(p.getCard()!=null && p.getCard().getImage()!=null) {
            values.put("cardImage", p.getCard().getImage().getImageId());
            values.put("cardLine1", p.getCard().getCardLine1());
            values.put("cardLine2", p.getCard().getCardLine2());
        } else {
            values.put("cardImage","");
            values.put("cardLine1","");
            values.put("cardLine2","");
        }
        values.put("autoPay", p.isAutoPay() ? 1 : 0);
        values.put("showAll", p.isShowErrorOrCancelledTransactions() ? 1 : 0);
        // Stored as an integer and read back by both loaders with getInt.
        values.put("cardDeliveryOptionDD", p.getCardDropdownOption());
        return values;
    }



}
