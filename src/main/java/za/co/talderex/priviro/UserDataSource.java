/*
 * Stores and reads user records in an encrypted SQLCipher table whose schema comes from
 * UserSQLHelper. Each public operation takes syncLock, opens the database with the password given
 * to the constructor, runs one insert, update, delete or query, and then closes it, so no
 * connection stays open between calls. Rows map to TypeOfUser field by field. The phone-confirmed
 * flag is stored as "Yes"/"No" text, and the primary flag is read back as true only when its
 * integer is 1. createUser writes the row and then re-reads it through get(long), so callers get
 * what was actually stored.
 */
package za.co.talderex.priviro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import za.co.talderex.priviro.types.CellphoneNumber;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.UserName;

public class UserDataSource {

    /**
     * Replaced on each open; only meaningful between an open and the following close inside
     * syncLock.
     */
    private SQLiteDatabase        database;
    private UserSQLHelper         dbHelper;
    /**
     * Projection for every query; columns are looked up by name, so order here does not matter,
     * but a column left out would make getColumnIndex return -1 when mapping.
     */
    private String[]              allColumns   = {
            UserSQLHelper.COLUMN_USER_NAME,
            UserSQLHelper.COLUMN_USER_IMAGE,
            UserSQLHelper.COLUMN_USER_IMAGEID,
            UserSQLHelper.COLUMN_USER_ID,
            UserSQLHelper.COLUMN_USER_MIDDLE_NAME,
            UserSQLHelper.COLUMN_USER_NICK_NAME,
            UserSQLHelper.COLUMN_USER_SURNAME,
            UserSQLHelper.COLUMN_TELEPHONE_IDD,
            UserSQLHelper.COLUMN_TELEPHONE_NO,
            UserSQLHelper.COLUMN_PHONE_NO_CONFIRM,
            UserSQLHelper.COLUMN_VOICE_SIGNATURE,
            UserSQLHelper.COLUMN_PRIMARY_USER,
            UserSQLHelper.COLUMN_USER_ACTIVEDATE,
            UserSQLHelper.COLUMN_TASK_COUNT,
            UserSQLHelper.COLUMN_TASK_COLOR,
            UserSQLHelper.COLUMN_CRYPT_KEY
    };
    private Context               context;
    /**
     * Passphrase fed to every internal open and openForRead call, so all operations use the key
     * given at construction.
     */
    private String                secret;
    private String                thisTable    = UserSQLHelper.TABLE_USERS;

    // Manage access to the data table
    private String     syncLock   = "MYLOCK";

    /**
     * Only builds the helper; nothing is opened until a read or write method runs.
     */
    public UserDataSource(Context context, String password) {
        dbHelper = new UserSQLHelper(context);
        this.context = context;
        this.secret = password;
    }

    public void open(String passphrase) {
        // SQLCipher's native libraries must be loaded before the helper can open the encrypted
        // file.
        SQLiteDatabase.loadLibs(context);
        // Any exception from getWritableDatabase propagates to the caller, unlike openForRead,
        // which catches SQLiteException.
        database = dbHelper.getWritableDatabase(passphrase);
    }

    public void openForRead( String passphrase ) {
        SQLiteDatabase.loadLibs(context);
        try {
            database = dbHelper.getReadableDatabase( passphrase );
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Closing the helper closes the database it opened, so database must not be used again
        // until the next open.
        dbHelper.close();
    }

    /**
     * theNickname must be non-null; when it is empty the user name is stored as the nickname, e.g.
     * ("Ann", nickname "") stores nick_name "Ann". Returns the re-read row, or null if get(long)
     * finds no row with userId.
     */
    public TypeOfUser createUser(long userId, String theUserName, String theMiddleName, String theSurname, String theNickname, int theIDD, String theTelephone, boolean isConfirmed, byte[] theSignature, boolean isPrimary, long lastActiveDate, String theImageID, byte[] theImageData, int theTaskCount, String theTaskColor, String theCryptKey) throws SQLException {
        ContentValues values = new ContentValues();
        values.put( UserSQLHelper.COLUMN_USER_ID, userId);
        values.put( UserSQLHelper.COLUMN_USER_NAME, theUserName);
        values.put( UserSQLHelper.COLUMN_USER_MIDDLE_NAME, theMiddleName );
        values.put( UserSQLHelper.COLUMN_USER_NICK_NAME, theNickname.length() > 0 ? theNickname : theUserName );
        values.put( UserSQLHelper.COLUMN_USER_SURNAME, theSurname );
        values.put( UserSQLHelper.COLUMN_TELEPHONE_IDD, theIDD );
        values.put( UserSQLHelper.COLUMN_TELEPHONE_NO, theTelephone);
        // Stored as text; readers treat "yes" in any letter case as confirmed.
        values.put( UserSQLHelper.COLUMN_PHONE_NO_CONFIRM, isConfirmed ? "Yes" : "No" );
        values.put( UserSQLHelper.COLUMN_USER_IMAGEID, theImageID );
        // The image column is blob not null with no default, so a null image is stored as an empty
        // array.
        values.put( UserSQLHelper.COLUMN_USER_IMAGE, theImageData == null ? new byte[]{} : theImageData );
        values.put( UserSQLHelper.COLUMN_VOICE_SIGNATURE, theSignature );
        values.put( UserSQLHelper.COLUMN_PRIMARY_USER, isPrimary );
        values.put( UserSQLHelper.COLUMN_USER_ACTIVEDATE, lastActiveDate);
        values.put( UserSQLHelper.COLUMN_TASK_COUNT, theTaskCount);
        values.put( UserSQLHelper.COLUMN_TASK_COLOR, theTaskColor );
        values.put( UserSQLHelper.COLUMN_CRYPT_KEY, theCryptKey );
        try {
            // Only the id and IDD are logged in clear; the other fields log just whether they are
            // non-null.
            Log.v("USERDB", "UserID     : " + userId);
            Log.v("USERDB", "UserName   : " + (theUserName != null));
            Log.v("USERDB", "MiddleName : " + (theMiddleName != null));
            Log.v("USERDB", "NickName   : " + (theNickname != null));
            Log.v("USERDB", "Surname    : " + (theSurname != null));
            Log.v("USERDB", "TelNo      : " + (theTelephone != null));
            Log.v("USERDB", "idd        : " + theIDD);
            // syncLock is a string literal, so it is the same interned object in every instance;
            // all instances serialise their open-use-close sequences on it.
            synchronized(syncLock) {
                open( secret );
                database.insert(thisTable, null, values);
                System.out.println("User created " + userId);
                close();
            }
        }
        catch( SQLException e ) {
            e.printStackTrace();
            // Rethrows with only the message, so the original stack trace is printed here but not
            // carried to the caller.
            throw new SQLException( e.getLocalizedMessage() );
        }
        // Runs after the lock is released; get takes syncLock again and opens a fresh connection.
        return get(userId);
    }

    /**
     * Unpacks theUser into the field-wise createUser, so the same nickname and image rules apply.
     */
    public TypeOfUser createUser(TypeOfUser theUser) {
        return createUser(
                theUser.getUserID(),
                theUser.getUserName(),
                theUser.getMiddleName(),
                theUser.getSurName(),
                theUser.getNickName(),
                theUser.getIdd(),
                theUser.getTelNumber(),
                theUser.isOtpConfirmed(),
                theUser.getSignData(),
                theUser.isPrimary(),
                theUser.getLastActiveDate(),
                theUser.getImageId(),
                theUser.getImageData(),
                theUser.getTaskCount(),
                theUser.getTaskColour(),
                theUser.getcKey()
        );
    }

    public void delete(TypeOfUser theUser)  {
        long    id = theUser.getUserID();
        System.out.println("Delete user with id: " + theUser.getUserID() + " and name: " + theUser.getUserName() );
        synchronized(syncLock) {
            open( secret );
            // Deletes by primary key; an id with no row deletes nothing and reports nothing.
            database.delete(thisTable, UserSQLHelper.COLUMN_USER_ID + " = " + id, null);
            close();
        }
    }

    /**
     * Writes by user id. Telephone, IDD, confirmation and primary flag are not put into values, so
     * they keep their stored values. An id with no row updates nothing.
     */
    public void update( TypeOfUser theUser ) {
        ContentValues values = new ContentValues();
        values.put( UserSQLHelper.COLUMN_USER_NAME, theUser.getUserName() );
        values.put( UserSQLHelper.COLUMN_USER_MIDDLE_NAME, theUser.getMiddleName() );
        values.put( UserSQLHelper.COLUMN_USER_SURNAME, theUser.getSurName() );
        values.put( UserSQLHelper.COLUMN_USER_NICK_NAME, theUser.getNickName() );
        values.put( UserSQLHelper.COLUMN_USER_ACTIVEDATE, theUser.getLastActiveDate() );
        // Same null-image rule as createUser, because the column is blob not null.
        values.put( UserSQLHelper.COLUMN_USER_IMAGE, theUser.getImageData() == null ? new byte[]{} : theUser.getImageData() );
        values.put( UserSQLHelper.COLUMN_USER_IMAGEID, theUser.getImageId() );
        values.put( UserSQLHelper.COLUMN_TASK_COUNT, theUser.getTaskCount() );
        values.put( UserSQLHelper.COLUMN_TASK_COLOR, theUser.getTaskColour() );
        values.put( UserSQLHelper.COLUMN_CRYPT_KEY, theUser.getcKey() );
        values.put( UserSQLHelper.COLUMN_USER_IMAGEID, theUser.getImageId() );
        values.put( UserSQLHelper.COLUMN_VOICE_SIGNATURE, theUser.getSignData() );
        synchronized(syncLock) {
            String where = UserSQLHelper.COLUMN_USER_ID + "=" + theUser.getUserID();
            open(secret);
            database.update(thisTable, values, where, null);
            close();
        }
    }

    public void dump() {
        System.out.println("Delete all Users...");
        synchronized(syncLock) {
            open( secret );
            // A null where clause deletes every row in the users table.
            database.delete(thisTable, null, null);
            close();
        }
    }

    /**
     * Reads take syncLock as the write methods do.
     */
    public List<TypeOfUser> getAll() {
        // Rows come ordered by prim_user descending, so primary users come first; an empty table
        // gives an empty list.
        List<TypeOfUser> lUsers = new ArrayList<TypeOfUser>();
        synchronized(syncLock) {
        openForRead( secret );
        Cursor cursor = database.query(thisTable,
                allColumns, null, null, null, null, UserSQLHelper.COLUMN_PRIMARY_USER + " desc");
        cursor.moveToFirst();
        try {
            // Mapping is inlined because cursorToUser rewinds to the first row and would return
            // the same user on every pass.
            while (!cursor.isAfterLast()) {
                TypeOfUser tcUser = new TypeOfUser();
                tcUser.setUserID(cursor.getLong(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_ID)));
                tcUser.setUserName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_NAME)));
                tcUser.setMiddleName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_MIDDLE_NAME)));
                tcUser.setNickName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_NICK_NAME)));
                tcUser.setSurName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_SURNAME)));
                tcUser.setIdd(cursor.getInt(cursor.getColumnIndex(UserSQLHelper.COLUMN_TELEPHONE_IDD)));
                tcUser.setTelNumber(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_TELEPHONE_NO)));
                tcUser.setOtpConfirmed(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_PHONE_NO_CONFIRM)).equalsIgnoreCase("yes"));
                tcUser.setImageId(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_IMAGEID)));
                tcUser.setImageData(cursor.getBlob(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_IMAGE)));
                tcUser.setSignData(cursor.getBlob(cursor.getColumnIndex(UserSQLHelper.COLUMN_VOICE_SIGNATURE)));
                tcUser.setLastActiveDate(cursor.getLong(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_ACTIVEDATE)));
                tcUser.setPrimary(cursor.getInt(cursor.getColumnIndex(UserSQLHelper.COLUMN_PRIMARY_USER)) == 1);
                tcUser.setTaskCount( cursor.getInt( cursor.getColumnIndex(UserSQLHelper.COLUMN_TASK_COUNT)));
                tcUser.setTaskColour( cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_TASK_COLOR)) );
                tcUser.setcKey( cursor.getString( cursor.getColumnIndex(UserSQLHelper.COLUMN_CRYPT_KEY)));
                lUsers.add( tcUser );
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        close();
        }
        return lUsers;
    }

    /**
     * Counts rows whose name column equals the nickname held by theUserName; because name is
     * unique, the result is 0 or 1.
     */
    public int count(UserName theUserName) {
        String single_quote = "'", my_name;
        my_name = theUserName.getNickName();
        // The quote doubling is undone in the bound argument: O'Neil binds as O'Neil, and a name
        // that already holds a doubled quote, such as O''Neil, also binds as O'Neil.
        if ( my_name.contains( single_quote ))
            if (!my_name.contains("''"))
                my_name = my_name.replace( single_quote, "''" );
        synchronized(syncLock) {
        openForRead( secret );
        // Bind the unescaped name as a parameter
        Cursor cursor = database.query(thisTable, allColumns, UserSQLHelper.COLUMN_USER_NAME + "=?", new String[]{ my_name.replace( "''", single_quote ) }, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        close();
        return num;
        }
    }

    public int count(CellphoneNumber theTelNumber) {
        String myNumber = theTelNumber.getNumber();
        synchronized(syncLock) {
        openForRead( secret );
        // Exact text match on telephone, so numbers that differ only in spacing or prefix are
        // counted as different.
        Cursor cursor = database.query(thisTable, allColumns, UserSQLHelper.COLUMN_TELEPHONE_NO + "=?", new String[]{ myNumber }, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        close();
        return num;
        }
    }

    /**
     * Returns an empty TypeOfUser rather than null when no row matches, unlike get(long); the name
     * matching follows count(UserName).
     */
    public TypeOfUser get(UserName theUserName) {
        TypeOfUser foundUser = new TypeOfUser();
        String single_quote = "'", my_name;
        my_name = theUserName.getNickName();
        if ( my_name.contains( single_quote ))
            if (!my_name.contains("''"))
                my_name = my_name.replace( single_quote, "''" );
        synchronized(syncLock) {
        openForRead( secret );
        // Bind the unescaped name as a parameter
        Cursor cursor = database.query(thisTable, allColumns, UserSQLHelper.COLUMN_USER_NAME + "=?", new String[]{ my_name.replace( "''", single_quote ) }, null, null, null);
        if ( cursor.moveToFirst() ) {// User record found, extract and return
            foundUser = cursorToUser(cursor);
        }
        cursor.close();
        close();
        return foundUser;
        }
    }

    public TypeOfUser get(CellphoneNumber theTelNumber) {
        synchronized(syncLock) {
        openForRead( secret );
        TypeOfUser foundUser = new TypeOfUser();
        // When several rows share a telephone number, cursorToUser uses the first row the query
        // returns.
        Cursor cursor = database.query(thisTable, allColumns,  UserSQLHelper.COLUMN_TELEPHONE_NO+"=?", new String[]{theTelNumber.getNumber()}, null, null, null);
        if ( cursor.moveToFirst() ) // User record found, extract and return
            foundUser = cursorToUser( cursor );
        cursor.close();
        close();
        return foundUser;
        }
    }

    /**
     * Returns null when no row has this id; createUser passes this null on to its caller.
     */
    public TypeOfUser get(long theId) {
        TypeOfUser foundUser = null;
        synchronized(syncLock) {
        openForRead( secret );
        Cursor cursor = database.query(thisTable, allColumns,  UserSQLHelper.COLUMN_USER_ID + "=" + theId, null, null, null, null );
        if (cursor.moveToFirst() && cursor.getCount() > 0)// User record found, extract and return
            foundUser = cursorToUser( cursor );
        cursor.close();
        close();
        return foundUser;
        }
    }

    /**
     * Always maps the first row, moving the cursor there itself, and returns null for an empty
     * cursor.
     */
    private TypeOfUser cursorToUser(Cursor cursor) {
        TypeOfUser theUser = null;

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            theUser = new TypeOfUser();
            theUser.setUserID(cursor.getLong(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_ID)));
            theUser.setUserName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_NAME)));
            theUser.setMiddleName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_MIDDLE_NAME)));
            theUser.setNickName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_NICK_NAME)));
            theUser.setSurName(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_SURNAME)));
            theUser.setIdd(cursor.getInt(cursor.getColumnIndex(UserSQLHelper.COLUMN_TELEPHONE_IDD)));
            theUser.setTelNumber(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_TELEPHONE_NO)));
            theUser.setOtpConfirmed(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_PHONE_NO_CONFIRM)).equalsIgnoreCase("yes"));
            theUser.setImageData(cursor.getBlob(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_IMAGE)));
            theUser.setImageId(cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_IMAGEID)));
            theUser.setSignData(cursor.getBlob(cursor.getColumnIndex(UserSQLHelper.COLUMN_VOICE_SIGNATURE)));
            theUser.setLastActiveDate(cursor.getLong(cursor.getColumnIndex(UserSQLHelper.COLUMN_USER_ACTIVEDATE)));
            theUser.setPrimary(cursor.getInt(cursor.getColumnIndex(UserSQLHelper.COLUMN_PRIMARY_USER)) == 1);
            theUser.setTaskCount( cursor.getInt( cursor.getColumnIndex(UserSQLHelper.COLUMN_TASK_COUNT)));
            theUser.setTaskColour( cursor.getString(cursor.getColumnIndex(UserSQLHelper.COLUMN_TASK_COLOR)) );
            theUser.setcKey( cursor.getString( cursor.getColumnIndex(UserSQLHelper.COLUMN_CRYPT_KEY)));
        }
        return theUser;
    }

}
