/*
 * Defines and creates the SQLCipher-encrypted table addbusiness in addBusinessdb.db, where each
 * row holds one business's details: registration, tax and contact data, registered, postal,
 * physical, court and card-delivery addresses, card options, owner, authoriser and staff lists
 * stored as blobs, and a few integer flags. The constructor hands the file name and version 43 to
 * SQLiteOpenHelper. The helper calls onCreate when the file has no schema yet and onUpgrade when
 * the stored version is older. The column constants are package-visible, so other classes in this
 * package can read and write the table using the same names that onCreate declares. onUpgrade adds
 * cardDeliveryOptionDD when it is missing, and it falls back to dropping and recreating the table
 * if that step throws.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.provider.BaseColumns;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AddBusinessDataHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file that SQLiteOpenHelper opens, or creates in the app's database
     * directory on first use.
     */
    private static final String DATABASE_NAME = "addBusinessdb.db";
    /**
     * Raising this number makes onUpgrade run on existing installs. A database that already has
     * cardDeliveryOptionDD skips the ALTER there and keeps its saved rows.
     */
    private static final int DATABASE_VERSION = 43;
    private String TAG = "BusinessSQLHelper";
    /**
     * onUpgrade writes the table name as the literal addbusiness instead of using this constant,
     * so renaming the table means changing those SQL strings as well.
     */
    static final String TABLE_NAME = "addbusiness";
    /**
     * Builds the same statement that onUpgrade runs as a literal: ALTER TABLE addbusiness ADD
     * COLUMN cardDeliveryOptionDD integer not null default 0. An instance field initializer may
     * read a static constant that is declared further down the class.
     */
    private final String ALTER_TABLE="ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_BUSINESS_CARDDELIVERY_DD+" integer not null default 0;";
    // Table columns
    static final String COLUMN_BUSINESS_ID = BaseColumns._ID;
    static final String COLUMN_BUSINESS_TYPE= "businessType";
    static final String COLUMN_BUSINESS_USERID = "business_userid";
    static final String COLUMN_BUSINESS_REGISTEREDNAME = "registeredName";
    static final String COLUMN_BUSINESS_LOGO = "logo";
    static final String COLUMN_BUSINESS_HELD_BY = "heldByCustomerId";
    static final String COLUMN_BUSINESS_CUSTOMER_ID = "customerId";


    static final String COLUMN_BUSINESS_TRADING_AS = "tradingAs";
    static final String COLUMN_BUSINESS_REG_NO = "companyRegistrationNumber";
    static final String COLUMN_BUSINESS_SIC_GROUP = "sic_group";
    static final String COLUMN_BUSINESS_SIC_INDUSTRY = "industry";

    static final String COLUMN_BUSINESS_SOURCE_FUNDS= "incomeSource";
    static final String COLUMN_BUSINESS_SOURCE_WEALTH = "wealthSource";
    static final String COLUMN_BUSINESS_CONTRACT_VALUE = "contractValue";
    static final String COLUMN_BUSINESS_TAX_NUMBER = "taxNumber";
    static final String COLUMN_BUSINESS_VAT_NUMBER = "vatNumber";

    static final String COLUMN_BUSINESS_EMAIL = "email";
    /**
     * Declared as integer not null default 0, so an insert that leaves it out stores 0, and an
     * explicit null is rejected.
     */
    static final String COLUMN_BUSINESS_FREE_SAVINGS = "openSavingsAccount";
    static final String COLUMN_BUSINESS_CONTACT_COUNTRY = "phoneCountryCode";
    static final String COLUMN_BUSINESS_CONTACT_NUMBER = "phoneNumber";

    /**
     * The amount columns here are doubles that default to 0.00, while accountId is a nullable
     * integer that defaults to 0.
     */
    static final String COLUMN_BUSINESS_LIMIT_AT_POS = "posLimit";
    static final String COLUMN_BUSINESS_SC_FROM_ACCOUNT = "accountId";
    static final String COLUMN_BUSINESS_SC_AMOUNT = "transferAmount";

    //Registered Address
    static final String COLUMN_BUSINESS_REG_SEARCH = "registeredSearch";
    static final String COLUMN_BUSINESS_REG_ADDRESS1 = "registeredAddress1";
    static final String COLUMN_BUSINESS_REG_ADDRESS2 = "registeredAddress2";
    static final String COLUMN_BUSINESS_REG_ADDRESS3 = "registeredAddress3";
    static final String COLUMN_BUSINESS_REG_ADDRESS4 = "registeredAddress4";
    static final String COLUMN_BUSINESS_REG_PROVINCE = "registeredProvince";
    static final String COLUMN_BUSINESS_REG_LONGITUDE = "registeredAddrLng";
    static final String COLUMN_BUSINESS_REG_LATITUDE = "registeredAddrLat";
    static final String COLUMN_BUSINESS_REG_OWNERSHIP = "registeredOwnership";
    static final String COLUMN_BUSINESS_REG_ADDRESSTYPEOF = "registeredTypeOf";
    //Postal Address
    static final String COLUMN_BUSINESS_DIFF_PHYSADDR = "different_phys_addr";
    static final String COLUMN_BUSINESS_POSTAL_BOX="postBox";
    static final String COLUMN_BUSINESS_POSTAL_PROVINCE="postalProvince";
    static final String COLUMN_BUSINESS_POSTAL_SUBURB="postalSuburb";
    static final String COLUMN_BUSINESS_POSTAL_POSTCODE="postalAreaCode";
    //Physical Address
    static final String COLUMN_BUSINESS_PHYS_SEARCH = "physicalSearch";
    static final String COLUMN_BUSINESS_PHYS_ADDRESS1 = "physicalAddress1";
    static final String COLUMN_BUSINESS_PHYS_ADDRESS2 = "physicalAddress2";
    static final String COLUMN_BUSINESS_PHYS_ADDRESS3 = "physicalAddress3";
    static final String COLUMN_BUSINESS_PHYS_ADDRESS4 = "physicalAddress4";
    static final String COLUMN_BUSINESS_PHYS_PROVINCE = "physicalProvince";
    static final String COLUMN_BUSINESS_PHYS_LONGITUDE = "physicalAddrLng";
    static final String COLUMN_BUSINESS_PHYS_LATITUDE = "physicalAddrLat";
    static final String COLUMN_BUSINESS_PHYS_OWNERSHIP = "physicalOwnership";
    static final String COLUMN_BUSINESS_PHYS_ADDRESSTYPEOF = "physicalTypeOf";
    //Court
    static final String COLUMN_BUSINESS_COURT_COMPLEX="courtComplex";
    static final String COLUMN_BUSINESS_COURT_STREET="courtStreet";
    static final String COLUMN_BUSINESS_COURT_PROVINCE="courtProvince";
    static final String COLUMN_BUSINESS_COURT_SUBURB="courtSuburb";
    static final String COLUMN_BUSINESS_COURT_POSTCODE="courtCode";

    static final String COLUMN_BUSINESS_CDEL_SEARCH = "deliverySearch";
    static final String COLUMN_BUSINESS_CDEL_ADDRESS1 = "deliveryAddress1";
    static final String COLUMN_BUSINESS_CDEL_ADDRESS2 = "deliveryAddress2";
    static final String COLUMN_BUSINESS_CDEL_ADDRESS3 = "deliveryAddress3";
    static final String COLUMN_BUSINESS_CDEL_ADDRESS4 = "deliveryAddress4";
    static final String COLUMN_BUSINESS_CDEL_PROVINCE = "deliveryProvince";
    static final String COLUMN_BUSINESS_CDEL_LONGITUDE = "deliveryAddrLng";
    static final String COLUMN_BUSINESS_CDEL_LATITUDE = "deliveryAddrLat";
    static final String COLUMN_BUSINESS_CDEL_PARGO_PT = "deliveryPargoPoint";
    /**
     * Text column that defaults to ''. It is distinct from the integer column cardDeliveryOptionDD
     * declared further down.
     */
    static final String COLUMN_BUSINESS_DELIVERY_OPTION = "cardDeliveryOption";
    static final String COLUMN_BUSINESS_CDEL_ADDRESSTYPEOF = "deliveryAddressTypeOf";
    static final String COLUMN_BUSINESS_CARD_IMAGE = "cardImage";
    static final String COLUMN_BUSINESS_CARD_LINE1 = "cardLine1";
    static final String COLUMN_BUSINESS_CARD_LINE2 = "cardLine2";
    static final String COLUMN_BUSINESS_CDEL_CONTACT_CT = "deliveryContactCountry";
    static final String COLUMN_BUSINESS_CDEL_CONTACT_PH = "deliveryContactPhone";

    static final String COLUMN_BUSINESS_OWNER_BANNER = "ownerBanner";
    /**
     * Stored as a blob with no default, so a row inserted without it holds NULL, not an empty
     * value; the same holds for authorisers and supportStaffList.
     */
    static final String COLUMN_BUSINESS_OWNERS = "ownerRoles";
    /**
     * Both placeholder columns are ints that default to 0, declared right after ownerBanner.
     */
    static final String COLUMN_BUSINESS_OWNER_PLACEHOLDER1 = "placeholder1";
    static final String COLUMN_BUSINESS_OWNER_PLACEHOLDER2 = "placeholder2";

    static final String COLUMN_BUSINESS_AUTHORISERS = "authorisers";
    static final String COLUMN_BUSINESS_STAFF = "supportStaffList";

    static final String COLUMN_BUSINESS_AUTOPAY = "autoPay";
    static final String COLUMN_BUSINESS_SHOWALLTRANS = "showAll";

    /**
     * The only column that onUpgrade can add. onCreate declares it last as well, so a fresh
     * install and an upgraded table both end with this column in the final position.
     */
    static final String COLUMN_BUSINESS_CARDDELIVERY_DD="cardDeliveryOptionDD";
    /**
     * Kept so that onCreate can pass it to SQLiteDatabase.loadLibs.
     */
    private Context context;
    /**
     * Package-private constructor, so only classes in this package can create the helper. Passing
     * null as the factory leaves SQLiteOpenHelper to use its default cursor factory.
     */
    AddBusinessDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        // Loads SQLCipher's native libraries using the stored context before any schema statement
        // runs.
        SQLiteDatabase.loadLibs(context);
        // Most text columns default to '' and allow null, while the "integer not null default 0"
        // columns fill in 0 when omitted and reject an explicit null. For example, an insert that
        // supplies only _id and registeredName stores '' in logo, 0 in business_userid and 0.0 in
        // contractValue.
        String DATABASE_CREATE = "CREATE TABLE "
                + TABLE_NAME + " ("
                + COLUMN_BUSINESS_ID+" integer not null default 0, "
                + COLUMN_BUSINESS_TYPE+" text default '', "
                + COLUMN_BUSINESS_USERID+" integer not null default 0, "
                + COLUMN_BUSINESS_REGISTEREDNAME+" text default '', "
                + COLUMN_BUSINESS_LOGO+" text default '', "
                + COLUMN_BUSINESS_HELD_BY+" integer not null default 0, "
                + COLUMN_BUSINESS_CUSTOMER_ID+" integer not null default 0, "

                + COLUMN_BUSINESS_TRADING_AS+" text default '', "
                + COLUMN_BUSINESS_REG_NO+" text default '', "
                + COLUMN_BUSINESS_SIC_GROUP+" text default '', "
                + COLUMN_BUSINESS_SIC_INDUSTRY+" text default '', "

                + COLUMN_BUSINESS_SOURCE_FUNDS+" text default '', "
                + COLUMN_BUSINESS_SOURCE_WEALTH+" text default '', "
                + COLUMN_BUSINESS_CONTRACT_VALUE+" double default 0.00, "
                + COLUMN_BUSINESS_TAX_NUMBER+" text default '', "
                + COLUMN_BUSINESS_VAT_NUMBER+" text default '', "
                + COLUMN_BUSINESS_EMAIL+" text default '', "
                + COLUMN_BUSINESS_FREE_SAVINGS+" integer not null default 0, "

                + COLUMN_BUSINESS_CONTACT_COUNTRY+" text default '', "
                + COLUMN_BUSINESS_CONTACT_NUMBER+" text default '', "

                + COLUMN_BUSINESS_LIMIT_AT_POS+" double default 0.00, "
                + COLUMN_BUSINESS_SC_FROM_ACCOUNT+" integer default 0, "
                + COLUMN_BUSINESS_SC_AMOUNT+" double default 0.00, "

                + COLUMN_BUSINESS_REG_SEARCH+" text default '', "
                + COLUMN_BUSINESS_REG_ADDRESS1 +" text default '', "
                + COLUMN_BUSINESS_REG_ADDRESS2 +" text default '', "
                + COLUMN_BUSINESS_REG_ADDRESS3 +" text default '', "
                + COLUMN_BUSINESS_REG_ADDRESS4 +" text default '', "
                + COLUMN_BUSINESS_REG_PROVINCE +" text default '', "
                + COLUMN_BUSINESS_REG_LONGITUDE +" double default 0.00, "
                + COLUMN_BUSINESS_REG_LATITUDE +" double default 0.00, "
                + COLUMN_BUSINESS_REG_OWNERSHIP+" text default '', "
                + COLUMN_BUSINESS_REG_ADDRESSTYPEOF+" text default '', "

                + COLUMN_BUSINESS_DIFF_PHYSADDR +" integer default 0, "
                +COLUMN_BUSINESS_POSTAL_BOX+" text default '', "
                +COLUMN_BUSINESS_POSTAL_PROVINCE+" text default '', "
                +COLUMN_BUSINESS_POSTAL_SUBURB+" text default '', "
                +COLUMN_BUSINESS_POSTAL_POSTCODE+" text default '', "

                + COLUMN_BUSINESS_PHYS_SEARCH+" text default '', "
                + COLUMN_BUSINESS_PHYS_ADDRESS1 +" text default '', "
                + COLUMN_BUSINESS_PHYS_ADDRESS2 +" text default '', "
                + COLUMN_BUSINESS_PHYS_ADDRESS3 +" text default '', "
                + COLUMN_BUSINESS_PHYS_ADDRESS4 +" text default '', "
                + COLUMN_BUSINESS_PHYS_PROVINCE +" text default '', "
                + COLUMN_BUSINESS_PHYS_LONGITUDE +" double default 0.00, "
                + COLUMN_BUSINESS_PHYS_LATITUDE +" double default 0.00, "
                + COLUMN_BUSINESS_PHYS_OWNERSHIP+" text default '', "
                + COLUMN_BUSINESS_PHYS_ADDRESSTYPEOF+" text default '', "

                +COLUMN_BUSINESS_COURT_COMPLEX+" text default '', "
                + COLUMN_BUSINESS_COURT_STREET+" text default '', "
                + COLUMN_BUSINESS_COURT_PROVINCE+" text default '', "
                + COLUMN_BUSINESS_COURT_SUBURB+" text default '', "
                + COLUMN_BUSINESS_COURT_POSTCODE+" text default '', "

                + COLUMN_BUSINESS_CDEL_SEARCH+" text default '', "
                + COLUMN_BUSINESS_CDEL_ADDRESS1 +" text default '', "
                + COLUMN_BUSINESS_CDEL_ADDRESS2 +" text default '', "
                + COLUMN_BUSINESS_CDEL_ADDRESS3 +" text default '', "
                + COLUMN_BUSINESS_CDEL_ADDRESS4 +" text default '', "
                + COLUMN_BUSINESS_CDEL_PROVINCE +" text default '', "
                + COLUMN_BUSINESS_CDEL_LONGITUDE +" double default 0.00, "
                + COLUMN_BUSINESS_CDEL_LATITUDE +" double default 0.00, "
                + COLUMN_BUSINESS_CDEL_PARGO_PT +" text default '', "
                + COLUMN_BUSINESS_DELIVERY_OPTION +" text default '', "
                + COLUMN_BUSINESS_CDEL_ADDRESSTYPEOF +" text default '', "
                + COLUMN_BUSINESS_CARD_IMAGE +" text default '', "
                + COLUMN_BUSINESS_CARD_LINE1 +" text default '', "
                + COLUMN_BUSINESS_CARD_LINE2 +" text default '', "

                + COLUMN_BUSINESS_CDEL_CONTACT_CT +" text default '', "
                + COLUMN_BUSINESS_CDEL_CONTACT_PH +" text default '', "

                + COLUMN_BUSINESS_OWNERS +" blob, "
                + COLUMN_BUSINESS_OWNER_BANNER+" int default 0, "
                + COLUMN_BUSINESS_OWNER_PLACEHOLDER1+" int default 0, "
                + COLUMN_BUSINESS_OWNER_PLACEHOLDER2+" int default 0, "

                + COLUMN_BUSINESS_AUTHORISERS +" blob, "

                + COLUMN_BUSINESS_STAFF +" blob, "

                  + COLUMN_BUSINESS_AUTOPAY +" integer default 0, "
                  + COLUMN_BUSINESS_SHOWALLTRANS+" integer default 0, "

                  + COLUMN_BUSINESS_CARDDELIVERY_DD+" integer not null default 0, "
                  + "PRIMARY KEY ("+COLUMN_BUSINESS_ID+")"
                  + ");";
        // A failure in this statement throws, and nothing is logged below it.
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        Log.i(this.getClass().getName(), "Created AddBusiness Database Tables...");
    }

    @Override
    public void onUpgrade(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // i is the version stored in the file and i1 is DATABASE_VERSION, so an install at 42 logs
        // "from version 42 to 43".
        Log.w(this.getClass().getName(),
                "Upgrading " + TABLE_NAME + " table from version "
                        + i + " to " + i1
                        + ", which will destroy all old data");
        try{
            // The column is added only when the table does not yet have it, since SQLite rejects a
            // duplicate column. The NOT NULL column needs
            // the default 0 so existing rows can take the new column.
            android.database.Cursor columns = sqLiteDatabase.rawQuery("SELECT * FROM addbusiness LIMIT 0", null);
            // getColumnIndex returns -1 for a name the cursor does not have, so hasColumn is false
            // only when the column is absent.
            boolean hasColumn = columns.getColumnIndex(COLUMN_BUSINESS_CARDDELIVERY_DD) != -1;
            // The cursor is closed before the ALTER runs, and it is also closed when the column
            // already exists and nothing else happens.
            columns.close();
            if (!hasColumn)
            sqLiteDatabase.execSQL("ALTER TABLE addbusiness ADD COLUMN cardDeliveryOptionDD integer not null default 0;");

        }catch (Exception e){
            // Column could not be added: rebuild the table from scratch
            e.printStackTrace();
            // Reached when the probe query or the ALTER throws, for example when addbusiness does
            // not exist at all. Dropping the table discards every saved row before it is rebuilt.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            // Recreates the table with the full current schema, cardDeliveryOptionDD included;
            // onCreate calls loadLibs again with the stored context.
            onCreate(sqLiteDatabase);
        }
    }

}
