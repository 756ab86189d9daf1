/*
 * Defines the users table's name and column names, which UserDataSource uses for every query and
 * ContentValues key. It also creates or upgrades that table in the encrypted usrmtbdb.db file
 * through SQLCipher's SQLiteOpenHelper. onCreate runs the CREATE TABLE statement when the file has
 * no schema yet. onUpgrade runs when DATABASE_VERSION is higher than the version stored in the
 * file.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class UserSQLHelper extends SQLiteOpenHelper {

    public static final String TABLE_USERS                  = "users";
    /**
     * _id is an integer primary key, so it aliases the SQLite rowid; UserDataSource supplies it
     * explicitly on insert.
     */
    public static final String COLUMN_USER_ID               = "_id";
    public static final String COLUMN_USER_NAME             = "name";
    public static final String COLUMN_USER_IMAGE            = "image";  // User Photo image or logo
    public static final String COLUMN_USER_IMAGEID          = "imageid";
    public static final String COLUMN_USER_MIDDLE_NAME      = "middle_name";
    public static final String COLUMN_USER_SURNAME          = "surname";
    public static final String COLUMN_USER_NICK_NAME        = "nick_name";
    public static final String COLUMN_TELEPHONE_IDD         = "tel_idd";
    public static final String COLUMN_TELEPHONE_NO          = "telephone";
    public static final String COLUMN_PHONE_NO_CONFIRM      = "otp_confirmed";
    public static final String COLUMN_VOICE_SIGNATURE       = "signature";
    public static final String COLUMN_PRIMARY_USER          = "prim_user";
    public static final String COLUMN_USER_ACTIVEDATE       = "active";
    public static final String COLUMN_TASK_COUNT            = "taskcount";
    public static final String COLUMN_TASK_COLOR            = "taskcolour";
    public static final String COLUMN_CRYPT_KEY             = "cryptokey";
    private static final String DATABASE_NAME               = "usrmtbdb.db";
    /**
     * Raising this makes the helper call onUpgrade on the next open, passing the stored version
     * and this one.
     */
    private static final int DATABASE_VERSION               = 7;
    private String TAG = "UsersSQLHelper";
    private Context context;

    // Database creation sql statement
    private final String CREATE_TABLE_USERS = "CREATE TABLE "
            + TABLE_USERS 		    + " (" + COLUMN_USER_ID			+ " integer primary key not null, "
            + COLUMN_USER_NAME      + " text unique not null default '', "
            + COLUMN_USER_IMAGEID   + " text not null default '', "
            + COLUMN_USER_IMAGE     + " blob not null, "                               // user Image
            + COLUMN_USER_MIDDLE_NAME + " text not null default '', "
            + COLUMN_USER_NICK_NAME + " text not null default '', "                     // nick name
            + COLUMN_USER_SURNAME   + " surname not null default '', "
            + COLUMN_TELEPHONE_IDD  + " integer not null default 27, "
            + COLUMN_TELEPHONE_NO   + " text not null default '', "                    // Telephone number
            + COLUMN_PHONE_NO_CONFIRM + " text not null default 'No', "
            + COLUMN_VOICE_SIGNATURE+ " blob not null, "
            + COLUMN_PRIMARY_USER   + " integer not null default 0, "
            + COLUMN_USER_ACTIVEDATE+ " integer not null default 0, "
            + COLUMN_TASK_COUNT     + " integer not null default 0, "
            + COLUMN_TASK_COLOR     + " text not null default 'black', "
            + COLUMN_CRYPT_KEY      + " text not null default '' );";

    /**
     * Package-private; no passphrase is given here, because it is passed on each
     * getWritableDatabase or getReadableDatabase call.
     */
    UserSQLHelper( Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // name is unique, so inserting a second user with the same name fails. image and signature
        // are blob not null with no default, so every insert must supply both.
        database.execSQL(CREATE_TABLE_USERS);
        Log.v(getClass().getName(), "Created Users Database Tables...");
    }

    @Override
    public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion ) {
        Log.w(getClass().getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion	+ ", which will destroy all old data");
        // Only the step from 6 to 7 is handled, adding taskcolour with the same default that
        // onCreate uses; any other version pair leaves the schema unchanged.
        if ((oldVersion == 6) &&( newVersion == 7 ))
            database.execSQL( "ALTER TABLE users ADD COLUMN taskcolour text not null default 'black';");
    }

}
