/*
 * Defines the SQLCipher database file that holds image blobs and thumbnails, keyed by an account
 * id and user id pair. The open helper creates the single images table when the file is first
 * opened. When the version number rises, it drops that table and rebuilds it empty.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * SQLite database.
 */
public class TileImageDataHelper extends SQLiteOpenHelper {

  // General DB Vars
  private String TAG = "TileImageHelper";
  private static final String DATABASE_NAME = "tileimgs.db";
  /**
   * Raising this number makes onUpgrade run on the next open, which discards every stored image.
   */
  private static final int DATABASE_VERSION = 1;
  private Context context;

  // Definition of fields
  public static final String TABLE_IMAGES = "images";
  /**
   * Together with user_id this forms the composite primary key, so one account id can repeat
   * across users but each pair is unique.
   */
  public static final String COLUMN_ACCOUNT_ID = "_id";
  public static final String COLUMN_USER_ID = "user_id";
  public static final String COLUMN_IMAGE_ID = "image_id";
  public static final String COLUMN_IMAGE_DATA = "image_data";
  public static final String COLUMN_IMAGE_THUMB = "image_thumb";

  // Database creation sql statement
  public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_IMAGES + " "
      + "(_id integer not null default 0, user_id integer not null default 0, "
      + "image_id text default '', image_data blob, "
      + "image_thumb blob, PRIMARY KEY (_id, user_id));";

  public TileImageDataHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
    Log.v(TAG, "TileImageDatabase created");
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // create the images table
    database.execSQL(CREATE_TABLE);
    Log.v(this.getClass().getName(), "Created Images Database Tables...");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrade drops all tables and recreates them, losing the stored data
    Log.w(this.getClass().getName(), "Upgrading database from version "
        + oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
    // A second table is dropped by name as well, but onCreate rebuilds only the images table.
    db.execSQL("DROP TABLE IF EXISTS networkapps");
    onCreate(db);
  }
}
