/*
 * Reads and writes rows of the encrypted images table and turns cursors into ZeroImage objects.
 * Each data method opens the database with the key given at construction, runs its statements, and
 * closes the database again, so no connection stays open between calls. Writes run under one
 * shared lock. Create and update change a row and then read it back through get, using its id and
 * user id pair.
 */
package za.co.talderex.priviro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import za.co.talderex.priviro.types.ZeroImage;

/**
 * DAO for the Image model.
 */
public class TileImageDataSource {

  /**
   * String literals are interned, so every instance, and any other code that locks the same
   * literal, shares this single lock.
   */
  final String syncLock = "MYLOCK";
  // Database fields
  private SQLiteDatabase database;
  private TileImageDataHelper dbHelper;
  private Context context;
  // Column definition for Images table
  private String[] allColumns = {TileImageDataHelper.COLUMN_ACCOUNT_ID,
      TileImageDataHelper.COLUMN_IMAGE_ID, TileImageDataHelper.COLUMN_USER_ID,
      TileImageDataHelper.COLUMN_IMAGE_DATA,
      TileImageDataHelper.COLUMN_IMAGE_THUMB};
  private String thisTable = TileImageDataHelper.TABLE_IMAGES;
  private String secret;

  public TileImageDataSource(Context context, String secret) {
    // The native SQLCipher libraries must be loaded before any database call, so open and close
    // load them again.
    SQLiteDatabase.loadLibs(context);
    dbHelper = new TileImageDataHelper(context);
    this.secret = secret;
    this.context = context;
  }

  public void open(String secret) throws SQLException {
    SQLiteDatabase.loadLibs(context);
    // The secret is the SQLCipher key, and the helper runs onCreate or onUpgrade here when needed.
    database = dbHelper.getWritableDatabase(secret);
  }

  public void close() {
    SQLiteDatabase.loadLibs(context);
    dbHelper.close();
  }

  public ZeroImage createRecord(ContentValues values) {
    synchronized (syncLock) {
      open(secret);
      database.insert(thisTable, null, values);
      // The read-back uses both key columns from values, so both must be present, because
      // getAsLong yields null for a missing key and unboxing it throws. get reopens and closes the
      // database on its own.
      ZeroImage newRecord = get(values.getAsLong(
          TileImageDataHelper.COLUMN_ACCOUNT_ID),
          values.getAsLong(TileImageDataHelper.COLUMN_USER_ID));
      close();
      return newRecord;
    }
  }

  public ZeroImage get(long id, long userId) {
    open(secret);
    Cursor cursor =
        database.query(thisTable, allColumns, "_id=? AND user_id=?",
            new String[] {String.valueOf(id), String.valueOf(userId)}, null,
            null, null);
    Log.i("DB", "Image Cursor size: " + cursor.getCount());
    // If no row matches, the cursor is empty and cursorToZeroImage returns a blank image with no
    // bytes and an empty id.
    cursor.moveToFirst();
    ZeroImage resultRecord = cursorToZeroImage(cursor);
    close();
    cursor.close();
    return resultRecord;
  }

  public ZeroImage update(ContentValues values) {
    synchronized (syncLock) {
      open(secret);
      String id =
          String.valueOf(values.getAsLong(TileImageDataHelper.COLUMN_ACCOUNT_ID));
      String userId =
          String.valueOf(values.getAsLong(TileImageDataHelper.COLUMN_USER_ID));
      // The keys are removed so the UPDATE never rewrites them, and the where clause uses the
      // saved strings.
      values.remove(TileImageDataHelper.COLUMN_USER_ID);
      values.remove(TileImageDataHelper.COLUMN_ACCOUNT_ID);
      // An empty array or string means the column is left unchanged. All three fields must still
      // be present, since a missing key gives null and the length call throws.
      if (values.getAsByteArray(TileImageDataHelper.COLUMN_IMAGE_DATA).length == 0) {
        values.remove(TileImageDataHelper.COLUMN_IMAGE_DATA);
      }
      if (values.getAsByteArray(TileImageDataHelper.COLUMN_IMAGE_THUMB).length == 0) {
        values.remove(TileImageDataHelper.COLUMN_IMAGE_THUMB);
      }
      if (values.getAsString(TileImageDataHelper.COLUMN_IMAGE_ID).length() == 0) {
        values.remove(TileImageDataHelper.COLUMN_IMAGE_ID);
      }
      database.update(thisTable, values, "user_id=? AND _id=?",
          new String[] {userId, id});
      // the keys were removed from values, so use the saved ones
      ZeroImage resultRecord = get(Long.parseLong(id), Long.parseLong(userId));
      close();
      return resultRecord;
    }
  }

  public void delete(ContentValues values) {
    synchronized (syncLock) {
      open(secret);
      String id =
          String.valueOf(values.getAsLong(TileImageDataHelper.COLUMN_ACCOUNT_ID));
      String userId =
          String.valueOf(values.getAsLong(TileImageDataHelper.COLUMN_USER_ID));
      database.delete(thisTable, "user_id=? AND _id=?",
          new String[] {userId, id});
      close();
    }
  }

  public void dump() {
    synchronized (syncLock) {
      open(secret);
      // A null where clause deletes every row in the table.
      database.delete(thisTable, null, null);
      close();
    }
  }

  private ZeroImage cursorToZeroImage(Cursor cursor) {
    ZeroImage tile = new ZeroImage(new byte[0], "", false);
    if (cursor.getCount() > 0) {
      ArrayList<ZeroImage> tileList = cursorToZeroImages(cursor);
      Log.w("Image_DB", "Images Length: " + tileList.size());
      // Only the first row is used, and a unique key pair matches at most one row.
      tile = tileList.get(0);
    }
    return tile;
  }

  /**
   * Creates ZeroImage objects from a SQL cursor.
   *
   * @param cursor The SQL cursor
   * @return The images within the cursor.
   */
  private ArrayList<ZeroImage> cursorToZeroImages(Cursor cursor) {
    ArrayList<ZeroImage> comments = new ArrayList<ZeroImage>();
    if (cursor != null && cursor.getCount() > 0) {
      Log.e("IMAGE_DB", "Count in Array: " + cursor.getCount());
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        ZeroImage tile;
        try {
          // Each row starts from a blank image, so a failed column read still adds an entry and
          // the list stays one entry per row.
          tile = new ZeroImage(new byte[0], "", false);
          tile.setImageId(cursor.getString(
              cursor.getColumnIndex(TileImageDataHelper.COLUMN_IMAGE_ID)));
          tile.setImageBytes(cursor.getBlob(
              cursor.getColumnIndex(TileImageDataHelper.COLUMN_IMAGE_DATA)));
          // the face column is not part of the queried columns
          int faceIndex = cursor.getColumnIndex("imghasface");
          // With allColumns, getColumnIndex returns -1 here, so the face flag always comes out
          // false.
          tile.setFace(faceIndex != -1 && cursor.getInt(faceIndex) == 1);
        } catch (Exception e) {
          e.printStackTrace();
          tile = new ZeroImage(new byte[0], "", false);
        }
        comments.add(tile);
        cursor.moveToNext();
      }
    }
    return comments;
  }

}
